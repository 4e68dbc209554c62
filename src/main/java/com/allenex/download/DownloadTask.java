/*
 * Runs one background loop that walks a shared queue of DownloadFile tasks and downloads one
 * course item at a time. Tasks carry a numeric state: run works on those at 1, promotes the head
 * of the queue to 1 when a task waits at 3 and none is at 1, and the pause, restart and removal
 * methods set 0. Other threads enqueue through startDownloadTask, hence the synchronized list.
 * Playlist failures come back through mHandler, which pauses the task on the handler's thread.
 */
package com.allenex.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.allenex.dao.DownloadDao;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;
import com.allenex.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTask implements Runnable {
	private  Context context;
	
	private static final String DLFINISH_ACTION = "com.allenex.action.dlfinish";
	
	private List<DownloadFile> files = Collections.synchronizedList(new ArrayList<DownloadFile>());
	private int PAUSE;
	private int WAIT;
	
	private Handler pauseHanlder;
	
	
	//保存下载器
	private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	private boolean runFlag = true;
	
	private Timer timer;
	
	private DownloadDao downloadDao;

	public DownloadTask(Context context){
		this.context = context;
		downloadDao = new DownloadDao(context);
		
		PAUSE = 2;
		WAIT = 3;
	}
	
	
	@Override
	public void run() {
		while(runFlag){	
			// Each pass walks the queue from index 0 and stops at the last index; with 3 tasks it
			// visits 0, 1, 2, then sleeps 1 s and starts over.
			int i = 0;
			while(files.size() != 0){
				DownloadFile file = files.get(i);
				
				switch(file.getState()){
				case 1 :
					boolean over = false;
					//不断的否则下载解析
					while (!over && file.getState()==1) {
						boolean flag = file.downloadM3U82();
						if(flag == false){
							Message msg = new Message();
							msg.what = 2;
							msg.obj = file;
							mHandler.sendMessage(msg);
							// 如果下载m3u8失败，就暂停该任务，结束循环
							file.setState(0);
							// With state now 0 the while test fails; the posted message later
							// removes the task from the list on the handler thread.
							continue;
						}
						// 下载视屏ppt等
						file.downloadCourseware();
						// 下载视屏
						file.downloadVideo();
						// 检查下载完成了吗
						Map<String, Integer> map = downloadDao.getPercentageAndFileNum(
								User.getInstance().getUserID_m(), file.getYear(), file.getReclassid(), file.getCwid());
						// With no stored percentage the loop is left while state is still 1, so
						// the code below broadcasts completion and removes the task too.
						if(map.get("percentage")==null){
							break;
						}
						Integer percent = map.get("percentage");
						if(percent>=100){
							over = true;
							downloadDao.updatePercentage(User.getInstance().getUserID_m(),
									file.getYear(), file.getReclassid(), file.getCwid(), 100, map.get("filenum"));
						}
					}
					// 暂停或失败的任务已置为0，不发完成广播
					if(file.getState() == 1){
						// 发出完成下载广播
						Intent intent = new Intent();
						intent.setAction(DLFINISH_ACTION);
						context.sendBroadcast(intent);
						//移除任务
						files.remove(file);
					}
					break;
				case 3 :
					// Promotes files.get(0), the queue's head, not necessarily the waiting entry
					// being visited; nothing changes while any task is at 1.
					boolean existDownloading = false;
					for(int j=0; j<files.size(); j++){
						DownloadFile file1 = files.get(j);
						if(file1.getState() == 1){
							existDownloading = true;
						}
					}
					if(!existDownloading){
						DownloadFile file2 = files.get(0);
						file2.setState(1);
					}			
					break;
				}//switch结束
				
				if(i >= files.size()-1){
					break;
				}else {
					i++;
				}
			}//while结束
			try {
				Thread.sleep(1000);
				Log.i("download service", "catch download file  "+files.size()+" waiting!!!!!!!!!!!!");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}//大while结束	
	}
	
	public List<DownloadFile> getFiles() {
		return files;
	}


	public void setFiles(List<DownloadFile> files) {
		this.files = files;
	}
	
	
	/**
	 * The user id in both keys comes from the same singleton, so matching is by year, reclass id
	 * and courseware id. Every match is set to 0, which ends a running case-1 loop in run, but
	 * only the last matching index is removed.
	 */
	public void pauseDownloadTask(DownloadFile file){
		int index = -1;
		for(int i=0; i<files.size(); i++){
			DownloadFile ldfile = files.get(i);
			String fileKey = file.getYear() + "_"+User.getInstance().getUserID_m()+"_" + file.getReclassid()
					+ "_" + file.getCwid();
			String ldfileKey = ldfile.getYear() + "_"+User.getInstance().getUserID_m()+"_" + ldfile.getReclassid()
					+ "_" + ldfile.getCwid();
			if(fileKey.equals(ldfileKey)){
				index = i;
				ldfile.setState(0);
			}
			
		}
		BaseAdapter adapter = GlobalModel.getInstance().getLocalCourseSingleApader();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		
		if(index != -1){
		    files.remove(index);
		}
		
	}
	
	public void restartDownloadTask(DownloadFile file){
		
			for(int i=0; i<files.size(); i++){
					DownloadFile ldfile = files.get(i);
					String fileKey = file.getYear() + "_"+User.getInstance().getUserID_m()+"_" + file.getReclassid()
							+ "_" + file.getCwid();
					String ldfileKey = ldfile.getYear() + "_"+User.getInstance().getUserID_m()+"_" + ldfile.getReclassid()
							+ "_" + ldfile.getCwid();
					if(fileKey.equals(ldfileKey)){
						ldfile.setState(0);
					}
			}
				
		
	}
	
	/**
	 * Keeps one task at state 1: a new task waits at 3 when any queued task is at 1, otherwise it
	 * starts at 1.
	 */
	public void startDownloadTask(DownloadFile downloadFile){
		
		boolean existDownloading = false;
		for(int i=0; i<files.size(); i++){
			DownloadFile file = files.get(i);
			if(file.getState() == 1){
				existDownloading = true;
			}
		}
		if(existDownloading){
			downloadFile.setState(3);
		}else{
			downloadFile.setState(1);
		}
			
		//动态加入任务，列表已同步
		files.add(downloadFile);			
		
	}
	
	public void startDownloadTaskInterval(DownloadFile downloadFile){
		timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				
			}
			
		},10000);
		
	}
	
	/**
	 * States drop to 0 before the clear so a task mid-download in run sees the change and leaves
	 * its loop.
	 */
	public void removeAllTast(){
		for(int i=0; i<files.size(); i++){
			files.get(i).setState(0);
		}
		files.clear();
	}
	
	/**
	 * run checks the flag only between passes, so the thread ends after the current pass and its 1
	 * s sleep.
	 */
	public void stopThread(){
		runFlag = false;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs DownloadTask, so
	 * that thread needs a Looper and the Toast and pause run on it.
	 */
	private Handler mHandler =new Handler(){
		
		  @Override  
	        public void handleMessage(Message msg) { 
			  String errorUrl = "";
			  if(msg.what ==1){
				  errorUrl = (String) msg.obj;
				  Log.i(errorUrl+"done", "");
			  }else if(msg.what ==2){//下载失败，点击暂停
				 DownloadFile  file =(DownloadFile)msg.obj;
				 pauseDownloadTask(file);
				Toast.makeText(context, "下载失败，视频不可用", Toast.LENGTH_LONG).show();
			}
			  
		  }
	};

}
