/*
 * Reacts to a download-finished broadcast by refreshing both lists of the registered download
 * screen.
 */
package com.allenex.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allenex.activity.LocalCourseDetailActivity;
import com.allenex.model.GlobalModel;

import io.vov.utils.Log;

public class DlFinishReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LocalCourseDetailActivity activity = (LocalCourseDetailActivity) GlobalModel.getInstance().getDlManagerActivity();
		Log.i("file download finish!", "");
		// The screen comes from the global model and may be null, and then the broadcast is only
		// logged.
		if(activity != null){
			activity.refreshListView();
			activity.refreshFinishListView();
		}
	}
}
