/*
 * Records one listen of a courseware item by passing the ids carried in the broadcast to the
 * reclass store.
 */
package com.allenex.boardcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allenex.dao.ReclassDao;
import com.allenex.model.GlobalModel;

@SuppressLint("NewApi") 
public class ReclassLogReceiver extends BroadcastReceiver{

	/**
	 * The store is built when the receiver object is constructed, and it takes the main fragment's
	 * activity as its context, not the context given to onReceive.
	 */
	@SuppressLint("NewApi") 
	private ReclassDao dao = new ReclassDao(GlobalModel.getInstance().getMainFragment().getActivity());
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String userid = intent.getStringExtra("userid");
		String reclassid = intent.getStringExtra("reclassid");
		String cwid = intent.getStringExtra("cwid");
		
		// userid must be a decimal integer string, because Integer.valueOf rejects anything else;
		// the constant 1 is passed to the store unchanged.
		dao.updateCwListenedTime(Integer.valueOf(userid), reclassid, cwid, 1);
	}

}
