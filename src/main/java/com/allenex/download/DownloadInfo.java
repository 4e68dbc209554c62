/*
 * Immutable record of one download thread's byte range and progress, tied to its url and to the
 * userid, year, reclassid and cwid it belongs to. Every value is set once in the constructor and
 * is only read back through getters.
 */
package com.allenex.download;

/**
 * 一个下载线程的信息，download_info 表的一行
 */
public class DownloadInfo {
	private int threadId;
	private int startPos;
	private int endPos;
	/**
	 * The spelling compeleteSize is kept in the getter too, so callers use it as written.
	 */
	private int compeleteSize;
	private String url;
	private int userid;
	private int year;
	private int reclassid;
	private int cwid;

	public DownloadInfo(int threadId, int startPos, int endPos,
			int compeleteSize, String url, int userid, int year,
			int reclassid, int cwid) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.userid = userid;
		this.year = year;
		this.reclassid = reclassid;
		this.cwid = cwid;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public int getUserid() {
		return userid;
	}

	public int getYear() {
		return year;
	}

	public int getReclassid() {
		return reclassid;
	}

	public int getCwid() {
		return cwid;
	}
}
