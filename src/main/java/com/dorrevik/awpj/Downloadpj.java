/*
 * Shows a single game row whose name and URL come from the static fields zhuyeActivity.appName and
 * downUrl. It binds DownloadService at creation and, once connected, hands the row, the service
 * and the Handler to MainAdapter; the tests show that drawing the row is what starts the download.
 * The Handler reacts only to what 2 (a start that failed), with a toast and a failure label. what
 * 1 is ignored, so this screen never re-enables the button.
 */
package com.dorrevik.awpj;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import adapter.MainAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.DownloadService;

/**
 * 游戏下载：一行游戏，显示时开始下载
 */
@SuppressLint("HandlerLeak")
public class Downloadpj extends ListActivity {

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			DownloadService service = ((DownloadService.MyBinder) binder).getService();
			// One map per row, keyed "name" and "url"; the list always holds exactly this one
			// entry.
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", zhuyeActivity.appName);
			map.put("url", zhuyeActivity.downUrl);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			list.add(map);
			setListAdapter(new MainAdapter(Downloadpj.this, list, service, handler));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * 1 开始下载，2 下载没能开始
	 */
	private Handler handler = new Handler() {
		// Only what 2 is handled; for it, msg.obj must be the row's Button.
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Toast.makeText(Downloadpj.this, "下载失败", Toast.LENGTH_SHORT).show();
				((Button) msg.obj).setText("下载失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter exists only after this bind connects, so the list is empty until then.
		bindService(new Intent(this, DownloadService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService in onCreate.
		unbindService(connection);
		super.onDestroy();
	}
}
