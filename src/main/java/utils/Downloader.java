/*
 * Downloads one URL with several threads, each fetching its own byte range into a pre-sized local
 * file. getDownloaderInfors must succeed before download: its first call asks the server for the
 * size, creates the file and fills the segment arrays, and threads is null until then. Each
 * DownloadThread seeks to its segment, writes, advances its positions entry and sends a what 1
 * message carrying the byte count. pause only raises a flag that the threads check between reads.
 * A later download waits for the old threads and resumes from positions, which live in memory
 * only.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import entity.LoadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程下载器：文件分成 threadCount 段，每段一个线程用 Range 请求下载
 */
public class Downloader {
	private String urlstr;
	private String savePath;
	private String localfile;
	private int threadCount;
	private Handler mHandler;

	/**
	 * Stays 0 until the first successful getDownloaderInfors.
	 */
	private int fileSize;
	private int[] starts;		//每段的起点
	private int[] positions;	//每段下一个要下载的位置
	private int[] ends;			//每段的终点（含）
	private Thread[] threads;
	/**
	 * volatile so the worker threads see a pause set from the UI thread.
	 */
	private volatile boolean paused;
	/**
	 * Incremented before each thread starts and decremented in its finally block, so it counts
	 * live threads.
	 */
	private AtomicInteger running = new AtomicInteger();

	public Downloader(String url, String savePath, String fileName,
			int threadCount, Context context, Handler handler) {
		this.urlstr = url;
		this.savePath = savePath;
		this.localfile = savePath + fileName;
		this.threadCount = threadCount;
		this.mHandler = handler;
	}

	public boolean isDownloading() {
		// False right after pause, even while threads are still finishing their last read.
		return !paused && running.get() > 0;
	}

	/**
	 * 第一次调用时取文件大小、建文件并分段；返回文件大小和已完成大小，连不上服务器时返回 null
	 */
	public LoadInfo getDownloaderInfors() {
		// Only the first successful call contacts the server; later calls just sum progress from
		// the arrays.
		if (starts == null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
				conn.setConnectTimeout(5000);
				int code = conn.getResponseCode();
				int size = conn.getContentLength();
				conn.disconnect();
				// A non-200 answer or an unknown length (-1) gives null and leaves starts null, so
				// the next call asks the server again.
				if (code != HttpURLConnection.HTTP_OK || size <= 0) {
					return null;
				}
				new File(savePath).mkdirs();
				RandomAccessFile file = new RandomAccessFile(localfile, "rw");
				// Pre-sizing the file lets each thread seek straight to its own offset.
				file.setLength(size);
				file.close();
				// Example: size 100003 with 5 threads gives range 20000 and segments 0-19999 up to
				// 80000-100002; the last segment takes the remainder. With size 3 and 5 threads,
				// range is 0: the first four segments end at -1 and are skipped by download, and
				// the last covers 0-2.
				int range = size / threadCount;
				starts = new int[threadCount];
				positions = new int[threadCount];
				ends = new int[threadCount];
				threads = new Thread[threadCount];
				for (int i = 0; i < threadCount; i++) {
					starts[i] = positions[i] = i * range;
					ends[i] = i == threadCount - 1 ? size - 1 : (i + 1) * range - 1;
				}
				fileSize = size;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		// Bytes done are measured from each segment's start, so a partial segment counts its
		// written bytes.
		int complete = 0;
		for (int i = 0; i < threadCount; i++) {
			complete += positions[i] - starts[i];
		}
		return new LoadInfo(fileSize, complete);
	}

	/**
	 * 每段一个线程，从上次停下的位置接着下载
	 */
	public void download() {
		// Waits for the previous round's threads so that no two threads ever write the same
		// segment; if interrupted it returns without starting anything.
		for (Thread thread : threads) {
			try {
				if (thread != null) {
					thread.join();
				}
			} catch (InterruptedException e) {
				return;
			}
		}
		// Cleared before the new threads start, otherwise they would stop at once.
		paused = false;
		for (int i = 0; i < threadCount; i++) {
			// Finished segments (position past end) get no thread; when every segment is done,
			// running stays 0.
			if (positions[i] <= ends[i]) {
				running.incrementAndGet();
				threads[i] = new DownloadThread(i);
				threads[i].start();
			}
		}
	}

	public void pause() {
		paused = true;
	}

	private class DownloadThread extends Thread {
		private int index;

		DownloadThread(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
				conn.setConnectTimeout(5000);
				// The Range end is inclusive and the start is the resume point, so a resumed
				// thread asks only for what is still missing.
				conn.setRequestProperty("Range", "bytes=" + positions[index] + "-" + ends[index]);
				InputStream in = conn.getInputStream();
				RandomAccessFile file = new RandomAccessFile(localfile, "rw");
				file.seek(positions[index]);
				byte[] buffer = new byte[4096];
				int length;
				// paused and the segment end are checked before each read. The read length is
				// capped at the bytes left, so nothing past ends[index] is written; with 30 bytes
				// left, at most 30 are read.
				while (!paused && positions[index] <= ends[index]
						&& (length = in.read(buffer, 0, Math.min(buffer.length,
								ends[index] - positions[index] + 1))) != -1) {
					file.write(buffer, 0, length);
					// Advanced only after the write, so positions never claims bytes that are not
					// on disk.
					positions[index] += length;
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = urlstr;
					msg.arg1 = length;
					// arg1 is this chunk's size; a receiver adds these up to follow progress.
					mHandler.sendMessage(msg);
				}
				file.close();
				in.close();
				conn.disconnect();
			} catch (IOException e) {
				// The thread ends, but its position is kept, so a later download resumes this
				// segment.
				e.printStackTrace();
			} finally {
				// Runs on success, pause and failure alike, so isDownloading cannot stay true
				// after every thread has exited.
				running.decrementAndGet();
			}
		}
	}
}
