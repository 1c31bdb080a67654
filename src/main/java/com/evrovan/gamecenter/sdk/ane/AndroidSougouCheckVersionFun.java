/*
 * Lets ActionScript start a version check through UserService. The outcome arrives as a
 * "checkVersion" status event whose level is the status and message joined by Constants.COMMA.
 */
package com.evrovan.gamecenter.sdk.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.listener.VersionCallbackListener;
import com.evrovan.gamecenter.sdk.service.UserService;

/**
 * 检查升级
 * 
 */
public class AndroidSougouCheckVersionFun implements FREFunction {

	private static String TAG = AndroidSougouCheckVersionFun.class.getSimpleName();

	private FREContext context;

	private Activity myAppActivity;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			myAppActivity = context.getActivity();
			// Stored in a field because the listener, which may run after call returns, dispatches
			// on the context of the latest call.
			this.context = context;
			// The same check that init runs, with the update prompt shown.
			UserService.getInstance().checkVersionInner(myAppActivity,
					new VersionCallbackListener() {

						@Override
						public void checkVersionProcess(int status, String msg) {
							AndroidSougouCheckVersionFun.this.context.dispatchStatusEventAsync(
									"checkVersion", status + Constants.COMMA + msg);
						}
					}, true);
		} catch (IllegalStateException e) {

			// FREContext.getActivity throws IllegalStateException when the context is no longer
			// valid; the exception is only printed and null is still returned.
			e.printStackTrace();
		}

		// Nothing is returned to ActionScript; the result comes only through the event.
		return null;
	}

}
