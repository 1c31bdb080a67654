/*
 * Wraps android.util.Log so output appears only while the public static isLog flag is true; it
 * starts false and any caller may change it.
 */
package com.evrovan.gamecenter.sdk.util;

import android.util.Log;

/**
 * SDK 日志，isLog 为 true（调试模式）时才输出。
 */
public class Logger {

	public static boolean isLog = false;

	public static void d(String tag, String msg) {
		if (isLog) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isLog) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isLog) {
			Log.e(tag, msg);
		}
	}
}
