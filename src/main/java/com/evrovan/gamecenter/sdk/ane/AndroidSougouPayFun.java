/*
 * Starts a payment from ActionScript. It reads five positional arguments, copies them into a keyed
 * map passed to SogouGamePlatform.pay, and reports the result. Success sends "paySuccess" with
 * order id and app data; failure sends "payFail" with code, order id and app data. The parts are
 * joined by Constants.COMMA.
 */
package com.evrovan.gamecenter.sdk.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AndroidSougouPayFun implements FREFunction {
	private static String TAG = AndroidSougouPayFun.class.getSimpleName();
	private FREContext context;
	private Activity myAppActivity;

	private String currency;
	private int rate;
	private String productName;
	private int amount = 0;
	private String mAppData;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		this.context = context;
		myAppActivity = context.getActivity();
		try {
			// Argument order: currency, rate, product name, amount, app data; rate and amount are
			// read as ActionScript ints.
			currency = args[0].getAsString();
			rate = args[1].getAsInt();
			productName = args[2].getAsString();
			amount = args[3].getAsInt();
			mAppData = args[4].getAsString();
		} catch (Exception e) {
			// A read failure is only printed and the payment still goes ahead. Fields read before
			// the failing argument hold new values; the rest keep what they held before, which on
			// first use is null for strings and 0 for rate and amount.
			e.printStackTrace();
		}

		// A fresh map on each call; the keys product_name and app_data differ from the field
		// names.
		Map<String,Object> mapData = new HashMap<String,Object>();
		mapData.put("currency", currency);
		mapData.put("rate", rate);
		mapData.put("product_name", productName);
		mapData.put("amount", amount);
		mapData.put("app_data", mAppData);
		
		Logger.d(TAG, "pay data currency: " + currency + " rate:"
				+ rate + " product_name:" + productName);
		
		SogouGamePlatform.getInstance().pay(myAppActivity, mapData,
				new PayCallbackListener() {
					@Override
					public void paySuccess(String orderId, String appData) {
						Logger.d(TAG, "pay success:" + orderId
								+ Constants.COMMA + appData);
						AndroidSougouPayFun.this.context
								.dispatchStatusEventAsync("paySuccess", orderId
										+ Constants.COMMA + appData);
					}

					@Override
					public void payFail(int code, String orderId, String appData) {
						Logger.d(TAG, "pay fail code:" + code
								+ Constants.COMMA + orderId + Constants.COMMA
								+ appData);
						AndroidSougouPayFun.this.context
								.dispatchStatusEventAsync("payFail", code
										+ Constants.COMMA + orderId
										+ Constants.COMMA + appData);
					}
				});

		// Returns before the payment completes; the outcome arrives as an event.
		return null;
	}

}
