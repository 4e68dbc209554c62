/*
 * Converts dp to pixels using the screen density, rounding to the nearest pixel; 10 dp at density
 * 1.5 gives 15.
 */
package com.allenex.util;

import android.content.Context;

/**
 * 布局尺寸工具
 */
public class LayoutManager {

	/**
	 * dp 转为 px
	 */
	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
