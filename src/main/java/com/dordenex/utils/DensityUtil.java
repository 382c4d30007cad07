package com.dordenex.utils;

import android.content.Context;

/**
 * Screen size and dp conversion.
 */
public class DensityUtil {
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
