package com.evrovan.gamecenter.sdk.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 检查升级
 * 
 */
public class AndroidSougouCheckVersionFun implements FREFunction {

	private static String TAG = AndroidSougouCheckVersionFun.class.getSimpleName();

	private FREContext context;

	private Activity myAppActivity;

	@Override
	public FREObject call(FREContext context, FREObject[] arg1) {
		try {
			myAppActivity = context.getActivity();
			this.context = context;
		} catch (IllegalStateException e) {

			// Thrown by getActivity; it is only logged.
			e.printStackTrace();
		}

		return null;
	}

}
