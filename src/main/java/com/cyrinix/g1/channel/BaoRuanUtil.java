package com.cyrinix.g1.channel;

import android.content.Intent;

/**
 * Wrapper of the BaoRuan channel; the game forwards activity results to it once it exists.
 */
public class BaoRuanUtil extends ChannelUtil {

	public static BaoRuanUtil util = null;

	public static BaoRuanUtil sharedUtil() {
		if (util == null) {
			util = new BaoRuanUtil();
		}
		return util;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logMsg("onActivityResult " + requestCode + " " + resultCode);
	}
}
