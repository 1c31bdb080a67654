package com.cyrinix.g1.channel;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of the channel wrappers: holds the game activity and hops to its UI and GL threads.
 */
public class ChannelUtil {

	protected static Cocos2dxActivity activity;

	public static void setActivity(Cocos2dxActivity act) {
		activity = act;
	}

	public static void onDestroy() {
		activity = null;
	}

	protected static void logMsg(String msg) {
		Log.d("ChannelUtil", msg);
	}

	public void runOnUiThread(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	public void runOnGLThread(Runnable runnable) {
		activity.runOnGLThread(runnable);
	}
}
