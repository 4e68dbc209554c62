/*
 * Android service that starts the download machinery. On creation it builds a DownloadTask and a
 * DownloadRunable, publishes both through GlobalModel and runs the runable on its own thread.
 * Binding starts a thread for the DownloadTask and returns a binder whose addDownloadFile queues
 * files on that same task. Destruction stops the task, clears its queue and records state 1 in
 * GlobalModel.
 */
package com.allenex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.allenex.download.DownloadTask;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;
import com.allenex.newdownload.DownloadRunable;

public class DownloadService extends Service implements DownloadController{

	private Thread downloadThread;
	
    @Override
    public IBinder onBind(Intent intent) {
    	// Android calls onCreate before onBind, so downloadTask already exists here; each call to
    	// onBind starts another thread on that same task.
    	downloadThread = new Thread(downloadTask);
    	downloadThread.start();
        return binder;
    }
    
    @Override
    public void onCreate() {
    	downloadTask = new DownloadTask(this);
    	GlobalModel.getInstance().setDownloadTask(downloadTask);
    	DownloadRunable downloadRunable = new DownloadRunable(this);
    	GlobalModel.getInstance().setDownloadRunable(downloadRunable);
    	new Thread(downloadRunable).start();
    	super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
       	downloadTask.stopThread();
       	downloadTask.removeAllTast();
       	GlobalModel.getInstance().setDownLoadState(1);
        super.onDestroy();
    }
    
    private DownloadTask downloadTask;
    
    private DownloadBinder binder = new DownloadBinder();
    
    public class DownloadBinder extends Binder implements DownloadController{
		@Override
		public void addDownloadFile(DownloadFile file) {
			// Forwards to the outer service, so bound clients and the service fill one shared
			// queue.
			DownloadService.this.addDownloadFile(file);
		}
    }

	@Override
	public void addDownloadFile(DownloadFile file) {
		this.downloadTask.getFiles().add(file);
	}
}
