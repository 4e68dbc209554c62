/*
 * Holds the data for one courseware download: the courseware, an id, a state code, the files to
 * fetch and those already finished, the video and courseware URLs, the target folder and a
 * progress value. It only stores values; other code reads and updates them through the accessors,
 * and equals identifies tasks by their uid alone.
 */
package com.allenex.newdownload;

import com.allenex.model.CourseWare;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
	
	/**
	 * Codes for downloadState; its setter accepts any int, so only these five values carry a
	 * meaning.
	 */
	public static final int DOWNLOADING = 0;
	
	public static final int PAUSE = 1;
	
	public static final int ERROR = 2;
	
	public static final int WAITING = 3;
	
	public static final int ERROR_404 = 4;
	
	/**
	 * 课件对象
	 */
	private CourseWare cw;
	
	/**
	 * 下载对象uuid
	 */
	private String uid;
	
	/**
	 * 下载状态
	 */
	private int downloadState;

	/**
	 * 要下载的文件列表
	 */
	private List<String> fileList = new ArrayList<String>();
	
	/**
	 * 下载完成的文件
	 */
	private List<String> finishedFileList = new ArrayList<String>();
	
	/**
	 * 下载视频的url
	 */
	private String videoUrl;

	/**
	 * 课件的url
	 */
	private String cwUrl;
	
	/**
	 * 下载到何处
	 */
	private String toPath;
	
	/**
	 * 已下载比例
	 */
	private int percent;
	
	public CourseWare getCw() {
		return cw;
	}

	public void setCw(CourseWare cw) {
		this.cw = cw;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	/**
	 * Returns the live list, so a caller that adds to it changes this task directly.
	 */
	public List<String> getFileList() {
		return fileList;
	}

	public void setFileList(List<String> fileList) {
		this.fileList = fileList;
	}

	public List<String> getFinishedFileList() {
		return finishedFileList;
	}

	public void setFinishedFileList(List<String> finishedFileList) {
		this.finishedFileList = finishedFileList;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getCwUrl() {
		return cwUrl;
	}

	public void setCwUrl(String cwUrl) {
		this.cwUrl = cwUrl;
	}

	public String getToPath() {
		return toPath;
	}

	public void setToPath(String toPath) {
		this.toPath = toPath;
	}

	public String getUId() {
		return uid;
	}

	public void setUId(String taskId) {
		this.uid = taskId;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof DownloadTask) {
			// Two tasks with the same uid are equal whatever their other fields hold; this task's
			// uid must be set, or the call throws NullPointerException.
			return this.getUId().equals(((DownloadTask)o).getUId());
		}
		// Any argument that is not a DownloadTask falls back to identity comparison.
		return super.equals(o);
	}

	public int getPercent() {
		return this.percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
