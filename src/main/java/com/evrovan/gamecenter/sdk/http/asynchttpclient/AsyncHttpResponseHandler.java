package com.evrovan.gamecenter.sdk.http.asynchttpclient;

import android.os.Handler;
import android.os.Looper;

/**
 * 请求结果回调。回调在创建本对象的线程的 Looper 上执行；该线程没有 Looper 时直接在请求线程上执行。
 */
public class AsyncHttpResponseHandler {

	private final Handler handler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		handler = looper == null ? null : new Handler(looper);
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	/** content is the response body when the server answered with an error status, else null. */
	public void onFailure(Throwable error, String content) {
	}

	void dispatch(Runnable callback) {
		if (handler == null) {
			callback.run();
		} else {
			handler.post(callback);
		}
	}
}
