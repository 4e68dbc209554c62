/*
 * Queues, pauses and deletes courseware video downloads. A download first asks DownloadDao about
 * the record and inserts it when isHasDownLoadFile returns true. It then gives the file a folder
 * built from year, user id and courseware id and hands it to the DownloadRunable kept in
 * GlobalModel. Pausing rebuilds that same folder path and asks the runable to remove the matching
 * task.
 */
package com.allenex.service;

import android.content.Context;

import com.allenex.dao.DownloadDao;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;
import com.allenex.model.User;
import com.allenex.newdownload.DownloadRunable;
import com.allenex.util.FileUtil;

import java.util.Map;

public class NewDongloadService {

	private Context mContext;
	private DownloadDao mDownLoadDao;
	public NewDongloadService(Context context) {
		this.mContext = context;
		this.mDownLoadDao = new DownloadDao(mContext);
	}

	/*
	 * 下载视频
	 */
	public void downLoad(DownloadFile df) {

        boolean flag = mDownLoadDao.isHasDownLoadFile(String.valueOf(df.getYear()), df.getUserid(), df.getCwid(), df.getReclassid());
        if (flag) {
        	mDownLoadDao.insert(df);
		}
        // The folder name is year_userid_cwid under the app download directory; for example, year
        // 5, user 9 and courseware 12 append "5_9_12/" to that directory.
        String path = FileUtil.getDownloadPath(this.mContext) +
        				df.getYear()+"_"+df.getUserid()+"_"+df.getCwid()+"/";
        df.setPath(path);
        GlobalModel.getInstance().getmDownloadRunable().addTask(df);
	}

	public void downLoad(Map<String, String> item) {
		// Builds the DownloadFile from the row's string map; Integer.valueOf throws
		// NumberFormatException when reclassId, year or cwId is missing or not numeric.
		DownloadFile df = new DownloadFile(mContext); 

		df.setReclassid(Integer.valueOf(item.get("reclassId")));
		df.setYear(Integer.valueOf(item.get("year")));
		df.setCwid(Integer.valueOf(item.get("cwId")));
		df.setCwurl(item.get("cwurl"));
		df.setVideourl(item.get("videourl"));
		df.setPicurl(item.get("picurl"));
		df.setUserid(User.getInstance().getUserID_m());
		df.setAreacode(GlobalModel.getInstance().getAreaCode());
		df.setPercentage(0);
		
        boolean flag = mDownLoadDao.isHasDownLoadFile(String.valueOf(df.getYear()), df.getUserid(), df.getCwid(), df.getReclassid());
        if (flag) {
        	mDownLoadDao.insert(df);
		}
        String path = FileUtil.getDownloadPath(this.mContext) +
        				df.getYear()+"_"+df.getUserid()+"_"+df.getCwid()+"/";
        df.setPath(path);
        GlobalModel.getInstance().getmDownloadRunable().addTask(df);

	}

	/**
	 * 删除下载视频
	 * @param ctx
	 * @param df
	 */
	public static void delete(Context ctx, DownloadFile df)  {
		// The database row is removed by id first, then the files on disk.
		DownloadDao mDownLoadDao = new DownloadDao(ctx);
		mDownLoadDao.deleteDownloadFile(df.getId());
		FileUtil.delteFile(ctx, df);
	}

	/**
	 * 修改下载状态为暂停
	 * @param item
	 */
	public void pauseDownload(Map<String, String> item) {
		DownloadRunable runable =  GlobalModel.getInstance().getmDownloadRunable();
		DownloadFile df = new DownloadFile(mContext);
		// The DownloadFile carries only this path, which equals the path downLoad sets for the
		// same year, current user and courseware.
		String path = FileUtil.getDownloadPath(mContext) +
						item.get("year")+"_"+User.getInstance().getUserID_m()+"_"+item.get("cwId")+"/";
		df.setPath(path);
		runable.removeTask(df);
	}
}
