/*
 * Immutable pair that Downloader.getDownloaderInfors returns: the total file size and the bytes
 * already written, summed over all segments.
 */
package entity;

/**
 * 下载器信息：文件大小和已完成大小
 */
public class LoadInfo {
	private int fileSize;
	private int complete;

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
