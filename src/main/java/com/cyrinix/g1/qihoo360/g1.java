package com.cyrinix.g1.qihoo360;

import android.os.Bundle;

import com.cyrinix.g1.channel.QiHoo360Util;

/**
 * The game activity of the 360 channel build. The back key opens the SDK's quit screen.
 */
public class g1 extends com.cyrinix.g1.g1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QiHoo360Util.sharedUtil().onCreate(this);
	}

	@Override
	public boolean askQuit() {
		QiHoo360Util.sharedUtil().doSdkQuit(true);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Before super.onDestroy(), which ends the process.
		QiHoo360Util.sharedUtil().destroy();
		super.onDestroy();
	}
}
