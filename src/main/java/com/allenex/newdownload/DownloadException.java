/*
 * Download failure that carries a numeric code beside its message; callers read the code through
 * getCode.
 */
package com.allenex.newdownload;

/**
 * 下载失败。code: 1 文件404，2 网络错误，3 文件保存失败，4 解析失败或空间不足
 */
public class DownloadException extends Exception {

	private int code;

	public DownloadException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
