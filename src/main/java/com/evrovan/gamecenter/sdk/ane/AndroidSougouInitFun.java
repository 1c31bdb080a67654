/*
 * Initialises the platform from ActionScript. It reads the app id, key and game name, builds a
 * SogouAppInfo and passes it to SogouGamePlatform.init. The outcome is reported as an
 * "initSuccess" event with an empty level, or an "initFail" event carrying code and message joined
 * by Constants.COMMA.
 */
package com.evrovan.gamecenter.sdk.ane;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.SogouAppInfo;
import com.evrovan.gamecenter.sdk.listener.InitCallbackListener;

public class AndroidSougouInitFun implements FREFunction {
	private static String TAG = AndroidSougouInitFun.class.getSimpleName();
	/**
	 * These fields hold the values of the latest call and are overwritten on each call.
	 */
	private Activity myAppActivity;

	private int mGid;
	private String appId;
	private String appKey;
	private String gameName;

	public AndroidSougouInitFun() {
		super();
	}

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try {
			myAppActivity = context.getActivity();
			// Arguments are positional: app id, app key, game name. The app id must be a numeric
			// string.
			appId = args[0].getAsString();
			appKey = args[1].getAsString();
			gameName = args[2].getAsString();
			// NumberFormatException from a non-numeric id is not among the caught exceptions
			// below, and neither is an index error from fewer than three arguments.
			mGid = Integer.parseInt(appId);

			SogouAppInfo sogouAppInfo = new SogouAppInfo();
			sogouAppInfo.gid = mGid;
			sogouAppInfo.appKey = appKey;
			sogouAppInfo.gameName = gameName;
			Log.i(TAG, "init sogou sdk begin gid: " + mGid
					+ " gameName:" + gameName);
			SogouGamePlatform.getInstance().init(myAppActivity, sogouAppInfo,
					new InitCallbackListener() {

						@Override
						public void initSuccess() {
							context.dispatchStatusEventAsync("initSuccess", "");
						}

						@Override
						public void initFail(int code, String msg) {
							context.dispatchStatusEventAsync("initFail", code
									+ Constants.COMMA + msg);
						}
					});
		} catch (IllegalStateException e) {

			// Exceptions from getActivity or from reading the arguments are printed. init is then
			// never reached, and the call returns null.
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {

			e.printStackTrace();
		} catch (FREInvalidObjectException e) {

			e.printStackTrace();
		} catch (FREWrongThreadException e) {

			e.printStackTrace();
		}

		return null;
	}

}
