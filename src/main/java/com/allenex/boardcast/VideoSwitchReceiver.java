/*
 * Switches the playing video to the previous or next one when a broadcast asks for it. It acts
 * only while a player screen is registered in the global model. The replacement intent comes from
 * the registered course detail screen, and playVideo sends it to whichever player type is active.
 */
package com.allenex.boardcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.allenex.activity.CourseDetailActivity;
import com.allenex.activity.PlayMediaActivity;
import com.allenex.activity.PlayMediaActivity2;
import com.allenex.model.GlobalModel;

public class VideoSwitchReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		 // 1 selects the previous video and 2 the next; any other value, including the default -1,
		 // does nothing.
		 int state = intent.getIntExtra("state", -1);
		 Activity activity = GlobalModel.getInstance().getPlayMediaActivity();
		 if(activity != null){
			 CourseDetailActivity cactivity = (CourseDetailActivity) GlobalModel.getInstance().getCourseDetailActivity();
			 // With no course detail screen there is no list to switch within, so the user is only
			 // told that no video can be switched.
			 if(cactivity == null){
				 Toast.makeText(context, "没有视频可以切换!", Toast.LENGTH_LONG).show();
			 }else{
				 if(state == 1){
				 		Intent i = cactivity.getLastVideoIntent();
				 		if(i != null){
				 			playVideo(activity, i);
				 		}else{
				 			Toast.makeText(context, "没有视频可以切换!", Toast.LENGTH_LONG).show();
				 		}
				 }else if(state == 2){
				 	 		Intent i = cactivity.getNextVideoIntent();
				 	 		if(i != null){
				 	 			playVideo(activity, i);
				 	 		}else{
				 	 			Toast.makeText(context, "没有视频可以切换!", Toast.LENGTH_LONG).show();
				 	 		}
				 	 }
			 }
		 }
	}

	// 两个播放页面都可切换视频
	private void playVideo(Activity activity, Intent i) {
		// Any player that is not the second type is cast to the first, so only these two types may
		// be registered.
		if (activity instanceof PlayMediaActivity2)
			((PlayMediaActivity2) activity).playVideo(i);
		else
			((PlayMediaActivity) activity).playVideo(i);
	}
}
