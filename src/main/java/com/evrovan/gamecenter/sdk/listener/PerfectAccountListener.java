package com.evrovan.gamecenter.sdk.listener;

public interface PerfectAccountListener {

	/**
	 * 成功时回调
	 */
	void success();

	/**
	 * 失败时回调
	 * @param code 错误码
	 */
	void failure(int code);
}
