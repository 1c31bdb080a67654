/*
 * Callback that receives a UserInfo when user information is refreshed.
 */
package com.evrovan.gamecenter.sdk.listener;

import com.evrovan.gamecenter.sdk.bean.UserInfo;

public interface RefreshUserListener {

	/**
	 * 刷新用户信息回调
	 */
	void refresh(UserInfo uinfo);
}
