/*
 * One Handler bound to the main Looper, so anything posted to it runs on the UI thread in post
 * order.
 */
package com.evrovan.gamecenter.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler 单例，供工作线程把界面操作和回调投递到主线程。
 */
public class SoHandler extends Handler {

	private static final SoHandler INSTANCE = new SoHandler();

	private SoHandler() {
		super(Looper.getMainLooper());
	}

	public static SoHandler getInstance() {
		return INSTANCE;
	}
}
