package com.qihoo.gamecenter.sdk.common;

/** Stand-in for the 360 SDK's answer callback; data is the screen's JSON answer. */
public interface IDispatcherCallback {
	void onFinished(String data);
}
