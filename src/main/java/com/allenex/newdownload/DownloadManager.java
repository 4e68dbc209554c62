/*
 * Declares task control for courseware downloads: queuing, starting one or many, stopping one or
 * all, and reading task count, state and percentage.
 */
package com.allenex.newdownload;

import com.allenex.model.CourseWare;

import java.util.ArrayList;

public interface DownloadManager {
	public void addTask(CourseWare courseWare);
	public void startTasks(ArrayList<CourseWare> listCourseWares);
	public void startTask(CourseWare courseWare);
	public void stopTask(CourseWare courseWare);
	public void stopAll();
	public int getTaskCount();
	//得到任务状态（暂停、挂起、正在下载）
	public int getTastState(CourseWare courseWare);
	//得到任务进度
	public int getTaskPercentage(CourseWare courseWare);
}
