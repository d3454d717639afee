package service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import entity.FileStatus;
import entity.LoadInfo;

import factory.Dao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import utils.Downloader;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {
	//时间标记
	public static int number = 0;												
	
	
	private Map<String, Integer> completeSizes = new HashMap<String, Integer>();//文件每次获取的已完成大小
	private Map<String, Integer> fileSizes = new HashMap<String, Integer>();    //文件每次获取的文件大小
	public static List<FileStatus> list = new ArrayList<FileStatus>();			//所有下载文件存储列表
	public static Map<String,String> localDownList = new HashMap<>();			//本地下载存储列表
 	public static Map<String,Downloader> downloaders = new HashMap<>();			
	private int threadCount = 5;												//5线程下载
	public static File updateFile = null;
	public IBinder binder = new MyBinder();
	
	private Downloader downloader;

	public static final String savePath = "/mnt/sdcard/破解游戏下载目录/";      //文件下载路径
	private Dao dao;

	private DownLoadCallback loadCallback;

	private FileStatus mFileStatus = null;

	private Timer timer;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return binder;
	}

	/**
	 * 初始化服务
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		dao = Dao.getInstance(DownloadService.this);
		
		list = dao.getFileStatus();

		for (FileStatus file : list) {

			localDownList.put(file.getUrl(), file.getUrl());
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				number++;
			}

		}, 0, 1000);// 以每秒一次[number+1],时间标记
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 下载文件
	 */
	public void download(final Button button, final String url, String name,
			final Handler mHandler) {

		if (dao.isExist(url)) {
			
			Toast.makeText(DownloadService.this, "别点了，已经在下载了",
					Toast.LENGTH_SHORT).show();
		} else {
						
			//获取文件后缀名（取自最后一段路径，没有就不加），加载到名称后
			String segment = url.substring(url.lastIndexOf("/") + 1);
			final String fileName = name + (segment.contains(".") ? segment.substring(segment.lastIndexOf(".")) : "");
			
			new Thread(new Runnable() {

				@Override
				public void run() {

					Downloader downloader = downloaders.get(url);
					if (downloader == null) {
						
						downloader = new Downloader(url, savePath, fileName,
								threadCount, DownloadService.this, handler);
						
						updateFile = new File(savePath + fileName);

						downloaders.put(url, downloader);
					}

					if (downloader.isDownloading()) {
						return;
					}

					LoadInfo fileInfo = downloader.getDownloaderInfors();

					if (fileInfo != null) {

						FileStatus fileStatus = new FileStatus(fileName, url, 0,
								fileInfo.getComplete(), fileInfo.getFileSize());

						dao.insertFileStatus(fileStatus);

						completeSizes.put(url, fileInfo.getComplete());
						fileSizes.put(url, fileStatus.getFileSize());
						synchronized (list) {
							list.add(fileStatus);
						}

						localDownList.put(url, url);

						downloader.download();

						// 开始下载刷新按钮
						Message msg = new Message();
						msg.what = 1;
						msg.obj = button;

						mHandler.sendMessage(msg);
					} else {

						Message msg = new Message();
						msg.what = 2;
						msg.obj = button;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 暂停下载，停止线程
	 */
	public void Pause(Downloader downloader) {

		downloader.pause();
	}

	/**
	 * 重新下载
	 */
	public void reDownload(final Button button, final String url,
			String resumeName, final Handler mHandler) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				final String fileName = dao.getFileName(url);

				Downloader downloader = downloaders.get(url);
				if (downloader == null) {
					downloader = new Downloader(url, savePath, fileName,
							threadCount, DownloadService.this, handler);

					downloaders.put(url, downloader);
				}

				if (downloader.isDownloading()) {
					return;
				}

				LoadInfo fileInfo = downloader.getDownloaderInfors();

				if (fileInfo != null && !fileName.equals("")) {

					if (!completeSizes.containsKey(url)) {
						completeSizes.put(url, fileInfo.getComplete());
					}

					if (!fileSizes.containsKey(url)) {
						fileSizes.put(url, fileInfo.getFileSize());
					}

					downloader.download();

					// 开始下载刷新按钮
					Message msg = new Message();
					msg.what = 1;
					msg.obj = button;

					mHandler.sendMessage(msg);
				} else {

					Message msg = new Message();
					msg.what = 2;
					msg.obj = button;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	public void delete(final String url) {
		
		Downloader down = downloaders.get(url);
		
		if(down!=null){
			down.pause();
		}
		
		handler.postDelayed(new Runnable() {
			
			@Override
            public void run() {

				dao.deleteFile(url);

				for (int i = 0; i < list.size(); i++) {
					FileStatus fileStatus = list.get(i);
					
					if (fileStatus.getUrl().equals(url)) {
						list.remove(i);
					}
				}

				localDownList.remove(url);
				downloaders.remove(url);
				
				completeSizes.remove(url);
				fileSizes.remove(url);
				
				if(loadCallback != null){
					
					loadCallback.deleteFile(url);
				}
            }
		}, 1000);
	}

	public void install(String url){
		String fileName=dao.getFileName(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + savePath+fileName), "application/vnd.android.package-archive");
        startActivity(intent);
	}
	
	
	/**
	 * 刷新列表UI
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String url = (String) msg.obj;
				
				final int length = msg.arg1;

				int completeSize = completeSizes.get(url);
				
				int fileSize = fileSizes.get(url);
				
				completeSize += length;
				completeSizes.put(url, completeSize);
				synchronized (list) {

					for (int i = 0; i < list.size(); i++) {
						FileStatus fileStatus = list.get(i);
						if (fileStatus.getUrl().equals(url)) {
							if (completeSize == fileStatus.getFileSize()) {
								System.out.println("-----------下载完成:"+fileStatus.getName()+":"+completeSize+"-----"+ fileStatus.getFileSize());
								
								list.set(i, new FileStatus(fileStatus.getName(), fileStatus.getUrl(), 1,
										completeSize, fileStatus.getFileSize()));
								
								dao.updateFileDownStatus(completeSize, 1, url);
								
								install(url);
							} else {
								list.set(i, new FileStatus(fileStatus.getName(), fileStatus.getUrl(), 0,
												completeSize, fileStatus.getFileSize()));
							}
							
							mFileStatus = list.get(i);
						}
					}
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(loadCallback != null && mFileStatus != null){

								loadCallback.refreshUI(mFileStatus);
							}
						}
					}, 1*1000);
				}
				break;
			}

		};
	};
	
	/**
	 * 回调 提示是否删除
	 * 刷新界面
	 *
	 */
	public interface DownLoadCallback{
		
		void deleteFile(String url);
		void refreshUI(FileStatus mFileStatus);
	}
	
	public void setLoadCallback(DownLoadCallback loadCallback){
		
		this.loadCallback = loadCallback;
	}
	
	public class MyBinder extends Binder{
		public DownloadService getService(){
			
			return DownloadService.this;
		}
	}
	
}
