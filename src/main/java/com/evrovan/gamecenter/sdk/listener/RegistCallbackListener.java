package com.evrovan.gamecenter.sdk.listener;

public interface RegistCallbackListener {
	
	/**
	 * 注册成功回调
	 * @param code
	 * @param msg
	 * @param userName
	 * @param pwd
	 */
	void regSucess(int code,String msg,String userName,String pwd);
	
	/**
	 * 注册失败回调
	 * @param code
	 * @param msg
	 */
	void regFail(int code, String msg);
}
