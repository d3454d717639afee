/*
 * Immutable record of one download: display name, URL, status (1 means finished), bytes done and
 * total size. Dao turns each database row into one of these; the constructor's argument order
 * matches the column order Dao selects. The fields are set only in the constructor and there are
 * no setters.
 */
package entity;

/**
 * 一个下载文件的状态，status 为 1 表示下载完成
 */
public class FileStatus {
	private String name;
	private String url;
	private int status;
	private int completeSize;
	private int fileSize;

	public FileStatus(String name, String url, int status, int completeSize,
			int fileSize) {
		this.name = name;
		this.url = url;
		this.status = status;
		this.completeSize = completeSize;
		this.fileSize = fileSize;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public int getFileSize() {
		return fileSize;
	}
}
