/*
 * Converts dp to pixels using the screen density and rounds half up: 10 dp at density 1.5 gives
 * 15.5, truncated to 15.
 */
package com.belterix.util;

import android.content.Context;

/**
 * dip与px转换
 */
public class dip_px_Util {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
