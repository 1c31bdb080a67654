package com.cyrinix.g1.channel;

import android.content.Intent;

/**
 * Wrapper of the WanKe channel; the game forwards activity results to it once it exists.
 */
public class WanKeUtil extends ChannelUtil {

	public static WanKeUtil util = null;

	public static WanKeUtil sharedUtil() {
		if (util == null) {
			util = new WanKeUtil();
		}
		return util;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logMsg("onActivityResult " + requestCode + " " + resultCode);
	}
}
