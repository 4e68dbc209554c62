/*
 * Wraps the name of one playlist segment, stored exactly as given.
 */
package com.allenex.m3u8;

/**
 * m3u8 播放列表中的一个分段文件
 */
public class M3u8File {

	/** 相对于播放列表目录的文件名 */
	private String fileName;

	public M3u8File(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
