package com.evrovan.gamecenter.sdk.listener;

import com.evrovan.gamecenter.sdk.bean.UserInfo;

public interface LoginCallbackListener {
	
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_CANCEL = 1;
	
	/**
	 * 登录成功
	 * @param code
	 * @param uinfo
	 */
    void loginSuccess(int code, UserInfo uinfo);
	
    /**
	 * 登录失败
	 * @param code
	 * @param message
	 */
	void loginFail(int code, String message);

}
