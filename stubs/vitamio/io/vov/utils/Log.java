/*
 * Stand-in for the Vitamio video player's logger (io.vov.utils.Log). Vitamio is not rebuilt here;
 * this hands the messages on to android.util.Log.
 */
package io.vov.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
