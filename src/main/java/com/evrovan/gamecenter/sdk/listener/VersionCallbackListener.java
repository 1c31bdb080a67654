package com.evrovan.gamecenter.sdk.listener;

public interface VersionCallbackListener {
	/**
	 * 检查升级状态
	 * 
	 * @param update_result
	 *            检查升级结果
	 * @param msg
	 *            附加信息
	 */
	void checkVersionProcess(int update_result, String msg);
	
}
