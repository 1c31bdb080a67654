package com.evrovan.gamecenter.sdk.listener;

import com.evrovan.gamecenter.sdk.bean.UserInfo;

/**
 * 切换用户回调监听器
 */
public interface SwitchUserListener {
    public static final int SWITCH_SUCCESS = 0;
    public static final int SWITCH_CANCEL = 1;
	
    /**
	 * 切换用户成功回调
	 * @param code
	 * @param uinfo
	 */
    void switchSuccess(int code, UserInfo uinfo);
	
    /**
	 * 切换用户失败回调
	 * @param code
	 * @param message
	 */
	void switchFail(int code, String message);
}
