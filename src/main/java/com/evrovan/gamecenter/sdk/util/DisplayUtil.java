/*
 * Returns pixels per dp, for example 2.0 on an xhdpi screen.
 */
package com.evrovan.gamecenter.sdk.util;

import android.content.Context;

/**
 * 屏幕密度相关。
 */
public class DisplayUtil {

	public static float getScale(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}
}
