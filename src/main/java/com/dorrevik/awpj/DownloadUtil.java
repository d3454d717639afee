/*
 * Saves the body of a URL to external storage on a worker thread and reports the outcome with a
 * toast. The toast is shown on the thread that called DownloadFile, through a Handler made there,
 * so the caller needs a Looper, such as the main thread's. save is the plain streaming copy, and
 * UpdateService reuses it.
 */
package com.dorrevik.awpj;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadUtil {

	/**
	 * 在后台线程把 url 的文件存到外部存储的 dir 目录下，用 Toast 告知结果
	 */
	public static void DownloadFile(final Context context, final String url,
			final String dir) {
		// Bound to the calling thread's Looper, so the toast posted later runs there rather than
		// on the worker thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// dir is joined to the storage root by string concatenation, so it needs a leading
				// separator. With dir "/d" and a URL ending "/file.bin" the file is <storage
				// root>/d/file.bin.
				File file = new File(Environment.getExternalStorageDirectory()
						+ dir, Uri.parse(url).getLastPathSegment());
				String text;
				// Only IOException turns into the failure text; any other exception ends the
				// worker thread with no toast.
				try {
					save(url, file);
					text = "已保存到 " + file.getPath();
				} catch (IOException e) {
					text = "下载失败";
				}
				final String message = text;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * 下载 url 到 file，目录不存在就建
	 */
	static void save(String url, File file) throws IOException {
		// The result of mkdirs is ignored; if the directory is still missing, FileOutputStream
		// throws and the caller sees an IOException.
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file)) {
			// Copies in 8 KiB chunks until read returns -1. try-with-resources closes both streams
			// even when a read or write fails part way.
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		}
	}
}
