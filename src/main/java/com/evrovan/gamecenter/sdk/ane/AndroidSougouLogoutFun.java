/*
 * Calls SogouGamePlatform.loginout from ActionScript and forwards the listener's results. It uses
 * the same event names and payload formats as login, "loginSuccess" and "loginFail", so
 * ActionScript receives logout results under login's event names.
 */
package com.evrovan.gamecenter.sdk.ane;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.listener.LoginCallbackListener;

public class AndroidSougouLogoutFun implements FREFunction {

	private static String TAG = AndroidSougouLogoutFun.class.getSimpleName();
	private FREContext context;
	private Activity myAppActivity;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		myAppActivity = context.getActivity();
		// Stored for the listener, which runs after call returns.
		this.context = context;

		Log.i(TAG, "login..." + myAppActivity.toString());
		SogouGamePlatform.getInstance().loginout(myAppActivity,
				new LoginCallbackListener() {

					@Override
					public void loginFail(int code, String message) {
						Log.i(TAG, "login fail code:" + code + " msg:" + message);
						AndroidSougouLogoutFun.this.context
								.dispatchStatusEventAsync("loginFail", code
										+ Constants.COMMA + message);
					}

					@Override
					public void loginSuccess(int code, UserInfo userInfo) {
						AndroidSougouLogoutFun.this.context
								.dispatchStatusEventAsync("loginSuccess", userInfo
										.getUserId()
										+ Constants.COMMA
										+ userInfo.getSessionKey());
						Log.i(TAG, "login success: " + userInfo.getUserId());
					}
				});

		// No value is returned; results arrive only as events.
		return null;
	}

}
