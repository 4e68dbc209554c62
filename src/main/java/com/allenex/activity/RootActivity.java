package com.allenex.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.allenex.util.ActivityTaskManager;

import java.util.Timer;
import java.util.TimerTask;

public class RootActivity extends Activity {
	private volatile Boolean isExit = false;
	Timer tExit = new Timer();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// A TimerTask runs only once, so each first press schedules a new one that clears
				// isExit on the Timer thread two seconds later.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				 // A second back press before that reset closes all activities.
				 ActivityTaskManager.getInstance().closeAllActivity(); 
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		tExit.cancel();
		super.onDestroy();
	}
}
