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
	public FREObject call(FREContext context, FREObject[] arg1) {
		myAppActivity = context.getActivity();
		this.context = context;

		Log.i(TAG, "login..." + myAppActivity.toString());
		SogouGamePlatform.getInstance().loginout(myAppActivity,
				new LoginCallbackListener() {

					@Override
					public void loginFail(int arg0, String arg1) {
						Log.i(TAG, "login fail code:" + arg0 + " msg:" + arg1);
						// Uses the context field, so a later call changes the context that pending
						// callbacks dispatch to.
						AndroidSougouLogoutFun.this.context
								.dispatchStatusEventAsync("loginFail", arg0
										+ Constants.COMMA + arg1);
					}

					@Override
					public void loginSuccess(int arg0, UserInfo arg1) {
						AndroidSougouLogoutFun.this.context
								.dispatchStatusEventAsync("loginSuccess", arg1
										.getUserId()
										+ Constants.COMMA
										+ arg1.getSessionKey());
						Log.i(TAG, "login success: " + arg1.getUserId());
					}
				});

		return null;
	}

}
