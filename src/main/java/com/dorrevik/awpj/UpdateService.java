/*
 * Each start downloads the Key_Down_Url extra on a worker thread into DownloadService.savePath as
 * Key_App_Name plus ".apk". Back on the main thread it then either opens the package installer
 * view for that file or shows a failure toast, and stops itself in both cases. It cannot be bound.
 */
package com.dorrevik.awpj;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import service.DownloadService;

/**
 * 下载 Key_Down_Url 的应用，存为 Key_App_Name.apk，然后打开安装界面
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is read without a null check; START_NOT_STICKY means the system does not
		// restart the service later with a null intent.
		final String url = intent.getStringExtra("Key_Down_Url");
		final File file = new File(DownloadService.savePath,
				intent.getStringExtra("Key_App_Name") + ".apk");
		// Made on the thread that runs onStartCommand, the main thread, so the install intent and
		// the toast are handled there.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved;
				try {
					DownloadUtil.save(url, file);
					saved = true;
				} catch (IOException e) {
					saved = false;
				}
				final boolean ok = saved;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							// Needed because the activity is started from a Service context, which
							// has no task of its own.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							install.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							startActivity(install);
						} else {
							Toast.makeText(UpdateService.this, "更新下载失败",
									Toast.LENGTH_SHORT).show();
						}
						// Runs after either outcome; the tests wait on this stop to know the work
						// is over.
						stopSelf();
					}
				});
			}
		}).start();
		// A killed service is not restarted, so an interrupted download is simply dropped.
		return START_NOT_STICKY;
	}
}
