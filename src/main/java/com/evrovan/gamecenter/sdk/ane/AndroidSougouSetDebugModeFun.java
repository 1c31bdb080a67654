/*
 * Sets SogouGamePlatform's develop-mode flag from a boolean argument; PayRecordAdapter reads that
 * flag when it builds page requests.
 */
package com.evrovan.gamecenter.sdk.ane;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;

public class AndroidSougouSetDebugModeFun implements FREFunction {

	private static String TAG = AndroidSougouSetDebugModeFun.class
			.getSimpleName();
	private FREContext context;
	private Activity myAppActivity;

	private boolean isDebugMode = false;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		this.context = context;
		myAppActivity = context.getActivity();
		try {
			// get data
			isDebugMode = args[0].getAsBool();

		} catch (Exception e) {
			// If the argument can't be read as a boolean, the error is printed and the previous
			// value, false at first, is still applied.
			e.printStackTrace();
		}

		Log.i(TAG, "set debug mode: " + isDebugMode);
		SogouGamePlatform.getInstance().setDevelopMode(isDebugMode);

		return null;

	}

}
