/*
 * Implements press-back-twice-to-exit. The first back press shows a prompt and opens a two-second
 * window. A second press inside that window closes every activity tracked by ActivityTaskManager
 * and ends the process.
 */
package com.allenex.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class DoubleBack {
	/**
	 * The flag is shared by all callers and reset on the timer's thread, hence volatile.
	 */
	private static volatile Boolean isExit = false;  
	private static Timer tExit = new Timer();

	public static  boolean doubleBackHanlder(Activity context,int keyCode){
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
            if (isExit == false) {  
                isExit = true;              
                Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
                // A TimerTask runs only once, so each first press schedules a new one.
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);

            } else {  
            	ActivityTaskManager.getInstance().closeAllActivity();
            	System.exit(0);   
            }  
		}
		// Returns false in every case, including for keys other than back.
		return false;
	}
}
