/*
 * Turns each study-log broadcast into one new study-log row. It copies the intent extras into a
 * string map and hands that map to the store's insert. The store is made lazily and then reused by
 * the same receiver instance.
 */
package com.allenex.boardcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allenex.dao.StudyLogDao;
import com.allenex.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi") 
public class StudyLogReceiver extends BroadcastReceiver{

	@SuppressLint("NewApi") 
	private StudyLogDao dao = null;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Built on the first broadcast with that call's context and kept for later calls.
		if(dao == null){
			dao = new StudyLogDao(context);	
		}
		String userid = intent.getStringExtra("userid");
		String year = intent.getStringExtra("year");
		String reclassid = intent.getStringExtra("reclassid");
		String cwid = intent.getStringExtra("cwid");
		// A missing position becomes 0 and is stored as the text "0".
		int listenedPos = intent.getIntExtra("listenedPos", 0);
		Map<String, String> daoMap = new HashMap<String, String>();
		// Missing string extras are put into the map as null values.
		daoMap.put("userid", userid);
		daoMap.put("year", year);
		daoMap.put("reclassid", reclassid);
		daoMap.put("cwid", cwid);
		daoMap.put("listenedPos", String.valueOf(listenedPos));
		// Both timestamps are taken from the current date, so a new row starts with equal creation
		// and update times.
		daoMap.put("createdTime", DateUtil.getCurrDate());
		daoMap.put("lastUpdateTime", DateUtil.getCurrDate());
		dao.insertStudyLog(daoMap);
	}

}
