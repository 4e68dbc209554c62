package com.allenex.util;

import android.content.Context;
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
	public static void log(String tag,String context){
		if(log){
			Log.i(tag, context);
		}
	}
	
	public static void ShowToast(Context ctx,String context){
        // Lets a thread without a Looper show a toast. loop() blocks the thread, and prepare()
        // throws if a Looper already exists.
        Looper.prepare();
        Toast.makeText(ctx, context, Toast.LENGTH_SHORT).show();
        Looper.loop();
	}
	
	/**
	 * The caller must already be on a Looper thread.
	 */
	public static void ShowToastInHandler(Context ctx,String context){
        Toast.makeText(ctx, context, Toast.LENGTH_SHORT).show();
	}
}
