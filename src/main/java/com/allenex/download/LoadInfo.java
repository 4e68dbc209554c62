/*
 * Holds a downloader's total file size, completed size and address, all fixed at construction;
 * fileSize is also public and can be written directly.
 */
package com.allenex.download;

/**
 * 一个下载器的文件大小、已完成大小和地址
 */
public class LoadInfo {
	public int fileSize;
	private int complete;
	private String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}

	public String getUrlstring() {
		return urlstring;
	}
}
