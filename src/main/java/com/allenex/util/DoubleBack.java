package com.allenex.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class DoubleBack {
	private static Boolean isExit = false;  
	private static Boolean hasTask = false;  
	private static Timer tExit = new Timer();
	
	/**
	 * Only one TimerTask exists and it can be scheduled only once, so hasTask stops any second
	 * schedule call.
	 */
	private static TimerTask task = new TimerTask() {  
		@Override  
		public void run() {             
			isExit = false; 
			hasTask = true;             
			} 
		};
		
	/**
	 * The first back press shows a hint. Another press while isExit is true closes all activities
	 * and ends the process. Always returns false.
	 */
	public static  boolean doubleBackHanlder(Activity context,int keyCode){
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
            if (isExit == false) {  
                isExit = true;              
                Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
                if (!hasTask) {  
                    tExit.schedule(task, 2000);  
                }  

            } else {  
            	ActivityTaskManager.getInstance().closeAllActivity();
            	System.exit(0);   
            }  
		}
		return false;
	}
}
