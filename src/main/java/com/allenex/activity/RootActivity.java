package com.allenex.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.allenex.util.ActivityTaskManager;

import java.util.Timer;
import java.util.TimerTask;

public class RootActivity extends Activity {
	private Boolean isExit = false;
	private Boolean hasTask = false;
	Timer tExit = new Timer();
	/**
	 * Runs once on the Timer thread two seconds after the first back press, clearing isExit and
	 * marking the task as used.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// the same TimerTask can only be scheduled once
				if (!hasTask) {
					tExit.schedule(task, 2000);
				}
			} else {
				 // A second back press before that reset closes all activities.
				 ActivityTaskManager.getInstance().closeAllActivity(); 
			}
		}
		return false;
	}
}
