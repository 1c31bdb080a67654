/*
 * Parses the first argument as an integer sid and hands it to SogouGamePlatform.setSid.
 */
package com.evrovan.gamecenter.sdk.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;

public class AndroidSougouSetSidFun implements FREFunction {

	private static String TAG = AndroidSougouSetSidFun.class.getSimpleName();
	private String sid;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// get data
			sid = args[0].getAsString();
			SogouGamePlatform.getInstance().setSid(Integer.parseInt(sid));
			Log.i(TAG, "SogouSDK set sid success sid is:" + sid);

		} catch (Exception e) {
			// A missing or non-numeric argument is printed and setSid is skipped, so the
			// platform's sid stays as it was.
			e.printStackTrace();
		}
		return null;
	}

}
