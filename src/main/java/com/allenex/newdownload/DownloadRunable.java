/*
 * Worker loop that takes DownloadFile tasks from a blocking queue and runs them one at a time
 * through a single CourseWareDLExecutor on the thread that calls run(). Other threads add or
 * remove tasks; removal works by setting PAUSE on the queued or running task, which the executor
 * checks between files. Tasks are matched by toPath. Failures with codes 1 and 2 are kept in a
 * synchronized failure list, code 4 clears every task, and every DownloadException sends a
 * broadcast.
 */
package com.allenex.newdownload;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allenex.model.DownloadFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadRunable implements Runnable {
	/**
	 * Cleared by stopThread; a thread blocked in take() only sees this once take returns with a
	 * new task or is interrupted.
	 */
	private boolean runFlag = true;
	private LinkedBlockingQueue<DownloadFile> tasks;
	private CourseWareDLExecutor executor;
	/**
	 * Set by each take() and not cleared after the download returns, so it keeps pointing at the
	 * last task taken.
	 */
	private DownloadFile task = null;
	private Context mContext;
	private static final String UPDATE_ACTION = "com.allenex.courseclient.action.dlchange";
	private static final long DOWNLOAD_INTERVAL = 2000;
	private List<DownloadFile> failTasks;
	private String tag = "DownloadRunable";

	public DownloadRunable(Context mContext) {
		this.mContext = mContext;
		tasks = new LinkedBlockingQueue<DownloadFile>();
		failTasks = Collections.synchronizedList(new ArrayList<DownloadFile>());
		executor = new CourseWareDLExecutor(mContext);
	}

	@Override
	public void run() {
		while (runFlag) {
			try {
				// Blocks until a task is queued.
				task = tasks.take();
				if (task != null) {
					task.setDownloadState(DownloadFile.DOWNLOADING);
					Log.i("test", "begin download task id=" + task.getToPath());
					executor.download(task);
					Log.i("test", "finish download task id=" + task.getToPath());
				}
			} catch (DownloadException e) {
				Intent it = new Intent(UPDATE_ACTION);
				Log.i("DownloadRunable", "task error  id=" + task.getToPath());
				e.printStackTrace();
				if (e.getCode() == 2) {
					task.setDownloadState(DownloadFile.ERROR);
					failTasks.add(task);
					Log.i("test", "redownload task  id=" + task.getToPath());
				} else if (e.getCode() == 1) {
					// 文件404
					task.setDownloadState(DownloadFile.ERROR_404);
					failTasks.add(task);
				} else if(e.getCode() == 4){
					//通知空间不足并且删除所有任务
					removeAllTask();
					it.putExtra("nostoragespace", true);
				}
				mContext.sendBroadcast(it);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Log.i("test", "hava " + tasks.size() + " tasks waiting for download!!");
		}
	}

	/**
	 * 添加下载任务，并从失败列表中删除该任务
	 * 
	 * @param task
	 */
	public void addTask(DownloadFile task) {
		// Duplicates are not checked here; tasksContainsCw lets a caller test first.
		if (task != null) {
			task.setDownloadState(DownloadFile.WAITING);
			tasks.add(task);
			// 删除失败列表中的任务
			removeFailTask(task);
			Log.i(tag, tasks.size() + "");
		}
	}

	public void addTasks(List<DownloadFile> task) {
		if (task == null || task.size() == 0)
			return;
		for (int i = 0; i < task.size(); i++) {
			addTask(task.get(i));
			removeFailTask(task.get(i));
		}

	}

	/**
	 * 删除下载失败的任务
	 * 
	 * @param task
	 */
	public void removeFailTask(DownloadFile task) {
		// Matches by toPath, and stepping i back after a removal keeps the index on the element
		// that shifted into the freed slot.
		for (int i = 0; i < failTasks.size(); i++) {
			DownloadFile temp = failTasks.get(i);
			if (temp.getToPath().equals(task.getToPath())) {
				failTasks.remove(temp);
				i--;
			}
		}
	}

	/**
	 * 根据任务删除任务，遍历任务列表 ，将其从列表中删除
	 * 
	 * @param task
	 */
	public void removeTask(DownloadTask task) {
		if (this.task != null && this.task.equals(task)) {
			this.task.setDownloadState(DownloadFile.PAUSE);
			this.task = null;
			Log.i("test", "remove task id = " + task.getUId());
		}
		Iterator<DownloadFile> it = tasks.iterator();
		while (it.hasNext()) {
			DownloadFile dTask = it.next();
			if (dTask.equals(task)) {
				dTask.setDownloadState(DownloadFile.PAUSE);
				tasks.remove(dTask);
				Log.i("test", "remove task id = " + task.getUId());
			}
		}
	}

	/**
	 * 根据课件路径删除下载任务
	 * 
	 * @param file
	 */
	public void removeTask(DownloadFile file) {
		// A running match is only marked PAUSE and stops before its next file; queued matches are
		// marked and dequeued. The queue's iterator is weakly consistent, so removing while
		// iterating does not throw.
		String toPath = file.getToPath();
		if (task != null) {
			if (task.getToPath().equals(toPath)) {
				task.setDownloadState(DownloadFile.PAUSE);
				Log.i("test", "remove task id = " + task.getToPath());
			}
		}

		Iterator<DownloadFile> it = tasks.iterator();
		while (it.hasNext()) {
			DownloadFile dTask = it.next();
			if (dTask.getToPath().equals(toPath)) {
				dTask.setDownloadState(DownloadFile.PAUSE);
				tasks.remove(dTask);
				Log.i("test", "remove task id = " + dTask.getToPath());
			}
		}
	}

	public void removeTasks(List<DownloadFile> task) {
		Iterator<DownloadFile> it = task.iterator();
		while (it.hasNext()) {
			DownloadFile temp = it.next();
			removeTask(temp);
		}
	}

	/**
	 * Returns the live queue, not a copy.
	 */
	public LinkedBlockingQueue<DownloadFile> getTasks() {
		Log.i(tag, tasks.size() + "");
		return tasks;
	}

	public DownloadFile getTask() {
		return task;
	}

	public void setTask(DownloadFile task) {
		this.task = task;
	}

	public List<DownloadFile> getFailTasks() {
		return failTasks;
	}

	/**
	 * Once the flag is cleared, the loop stops only after take() returns.
	 */
	public void stopThread() {
		this.runFlag = false;
		removeAllTask();
	}

	/**
	 * PAUSE is set before the queue is cleared, so a running executor and any caller holding these
	 * objects see the stop.
	 */
	public void removeAllTask() {
		if (task != null)
			this.task.setDownloadState(DownloadFile.PAUSE);
		Iterator<DownloadFile> it = tasks.iterator();
		while (it.hasNext()) {
			it.next().setDownloadState(DownloadFile.PAUSE);

		}
		if (tasks != null) {
			tasks.clear();
		}
	}

	/**
	 * Checks the queued tasks first, then the current task, all by toPath.
	 */
	public boolean tasksContainsCw(DownloadFile downloadFile) {

		String toPath = downloadFile.getToPath();
		Iterator<DownloadFile> it = tasks.iterator();
		while (it.hasNext()) {
			if (toPath.equals(it.next().getToPath())) {
				return true;
			}
		}
		if (this.task != null && toPath.equals(this.task.getToPath()))
			return true;
		return false;
	}

}
