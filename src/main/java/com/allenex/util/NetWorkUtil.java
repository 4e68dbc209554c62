/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. No
 * active network, or no manager, counts as neither connected nor mobile.
 */
package com.allenex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetWorkUtil {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为移动网络(3G)
	 */
	public static boolean is3G(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Any mobile network type counts here, whether or not it is connected yet.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
