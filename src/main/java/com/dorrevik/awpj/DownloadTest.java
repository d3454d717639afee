/*
 * Lists every download the service knows about and lets the user drive each one from its row. It
 * binds DownloadService at creation and, once connected, builds the adapter from a copy of
 * DownloadService.list. It then registers a callback so that progress and delete events from the
 * service rebuild the list. The adapter also gets the Handler, through which it reports whether a
 * start took effect. adapter stays null until the connection arrives, so nothing may call refresh
 * before onServiceConnected has run.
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

import adapter.DownLoadAdapter;

import entity.FileStatus;

import java.util.ArrayList;

import service.DownloadService;

/**
 * 下载管理：列出所有下载，开始、暂停、安装、删除
 */
@SuppressLint("HandlerLeak")
public class DownloadTest extends ListActivity {

	/**
	 * Set only in onServiceConnected; every later use (refresh) depends on that having happened.
	 */
	private DownLoadAdapter adapter;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			DownloadService service = ((DownloadService.MyBinder) binder).getService();
			// The adapter gets a new ArrayList rather than DownloadService.list itself.
			adapter = new DownLoadAdapter(DownloadTest.this,
					new ArrayList<FileStatus>(DownloadService.list), service, handler);
			setListAdapter(adapter);
			// The callback is registered only after setListAdapter, so a refresh it triggers
			// always finds adapter non-null.
			service.setLoadCallback(new DownloadService.DownLoadCallback() {
				@Override
				public void refreshUI(FileStatus mFileStatus) {
					refresh();
				}

				@Override
				public void deleteFile(String url) {
					refresh();
					Toast.makeText(DownloadTest.this, "文件已删除", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * 1 开始下载，2 下载没能开始
	 */
	private Handler handler = new Handler() {
		// msg.obj must be the row's Button. what 1 switches the label to pause and what 2 shows
		// the failure toast and restores the start label. The button is made clickable again for
		// any what value, including ones that match neither branch.
		public void handleMessage(Message msg) {
			Button button = (Button) msg.obj;
			if (msg.what == 1) {
				button.setText("暂停");
			} else if (msg.what == 2) {
				Toast.makeText(DownloadTest.this, "下载失败", Toast.LENGTH_SHORT).show();
				button.setText("开始下载");
			}
			button.setClickable(true);
		}
	};

	/**
	 * Rebuilds from scratch: clear, re-add the service's current list, then notify so the ListView
	 * redraws every row.
	 */
	private void refresh() {
		adapter.clear();
		adapter.addList(DownloadService.list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, DownloadService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService in onCreate.
		unbindService(connection);
		super.onDestroy();
	}
}
