/*
 * Shared registry of open activities keyed by name. A later put under the same name replaces the
 * earlier entry without finishing it. closeAllActivity finishes every registered activity and
 * empties the map, so none is finished twice by later calls.
 */
package com.allenex.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称保存打开的界面，退出或重新登录时一次关闭
 */
public class ActivityTaskManager {

	private static ActivityTaskManager activityTaskManager = null;
	private Map<String, Activity> activityMap = new HashMap<String, Activity>();

	public static ActivityTaskManager getInstance() {
		if (activityTaskManager == null) {
			activityTaskManager = new ActivityTaskManager();
		}
		return activityTaskManager;
	}

	public void putActivity(String name, Activity activity) {
		activityMap.put(name, activity);
	}

	/**
	 * 关闭所有保存的界面并清空
	 */
	public void closeAllActivity() {
		for (Activity activity : activityMap.values()) {
			activity.finish();
		}
		activityMap.clear();
	}
}
