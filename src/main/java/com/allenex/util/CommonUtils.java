package com.allenex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 通用工具
 */
public class CommonUtils {

	/**
	 * Global switch. Set it to false to silence log().
	 */
	public static boolean log = true;
	public static void log(String tag,String message){
		if(log){
			Log.i(tag, message);
		}
	}
	
	public static void ShowToast(final Context ctx,final String message){
        // Lets any thread show a toast: it is posted to the main thread's Looper, so the caller
        // neither blocks nor needs a Looper of its own.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	/**
	 * The caller must already be on a Looper thread.
	 */
	public static void ShowToastInHandler(Context ctx,String message){
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}
}
