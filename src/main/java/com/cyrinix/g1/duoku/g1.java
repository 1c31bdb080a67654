package com.cyrinix.g1.duoku;

import android.os.Bundle;

import com.cyrinix.g1.channel.DuoKuUtil;

/**
 * The game activity of the DuoKu channel build.
 */
public class g1 extends com.cyrinix.g1.g1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DuoKuUtil.sharedUtil().init(this);
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy(), which ends the process.
		DuoKuUtil.sharedUtil().destroy();
		super.onDestroy();
	}
}
