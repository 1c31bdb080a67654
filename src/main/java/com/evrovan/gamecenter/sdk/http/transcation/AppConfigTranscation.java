/*
 * Fetches extra SDK configuration for the current game. The request carries only the gid from
 * SogouGamePlatform's app info, plus an api_token from GameUtil.getSig over the encoded gid.
 * parseData stores the recharge card amount lists for the three carrier pay methods in the static
 * Constants.amountMap. The returned ResponseEntity holds only the error code and message, so the
 * amounts reach other code solely through amountMap.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.HttpErrorUtil;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.net.URLEncoder;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求Sdk一些额外信息
 */

public class AppConfigTranscation extends BaseHttpTransaction {
	private static final String TAG = AppConfigTranscation.class
			.getSimpleName();

	public AppConfigTranscation(boolean isDevelopModel, HttpCallback callback) {
		super(isDevelopModel, callback);
	}

	@Override
	public void prepareRequestOther() {
		setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid + "");
		// The signed set has exactly one entry: "gid=" followed by the encoded gid string.
		SortedSet<String> set = new TreeSet<String>();
		try {
			set.add("gid="
					+ URLEncoder.encode(SogouGamePlatform.getInstance()
							.getAppInfo().gid
							+ "", "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParam("api_token", GameUtil.getSig(set));
	}

	@Override
	public ResponseEntity parseData(String content) {
		Logger.d(TAG, "Get app config info:" + content);		
		ResponseEntity entity = new ResponseEntity();
		int erorCode = 0;
		String msg = "";
		try {
			JSONObject jsonObj = new JSONObject(content);
			if (!jsonObj.isNull("error")) {
				JSONObject jerror = jsonObj.getJSONObject("error");

				if (!jerror.isNull("code")) {
					erorCode = jerror.getInt("code");
				}
				if (!jerror.isNull("message")) {
					msg = jerror.getString("message");
				}
			}
			if (!jsonObj.isNull("result")) {
				JSONObject resultObj = jsonObj.getJSONObject("result");
				// recharge_card_amounts is keyed by each pay method's value written as a string,
				// so a method whose value is v is found under "v". Its array is copied element by
				// element into a String[] of the same length.
				if (!resultObj.isNull("recharge_card_amounts")) {					
					JSONObject chargeOb = resultObj.getJSONObject("recharge_card_amounts");
					// Carriers are handled independently: one absent from the reply keeps whatever
					// array amountMap already held, while one that is present replaces it.
					if(!chargeOb.isNull(Constants.PayMethod.CHINAMOBILE_PAY.getValue()+"")) {
						JSONArray array = chargeOb.getJSONArray(Constants.PayMethod.CHINAMOBILE_PAY.getValue()+"");
						String[] amount = new String[array.length()];
						for(int i=0; i<array.length(); i++) {
							amount[i] = array.getString(i);
						}
						Constants.amountMap.put(Constants.PayMethod.CHINAMOBILE_PAY.getValue(), amount);
					}
					if(!chargeOb.isNull(Constants.PayMethod.CHINAUINCOM_PAY.getValue()+"")) {
						JSONArray array = chargeOb.getJSONArray(Constants.PayMethod.CHINAUINCOM_PAY.getValue()+"");
						String[] amount = new String[array.length()];
						for(int i=0; i<array.length(); i++) {
							amount[i] = array.getString(i);
						}
						Constants.amountMap.put(Constants.PayMethod.CHINAUINCOM_PAY.getValue(), amount);
					}
					if(!chargeOb.isNull(Constants.PayMethod.CHINATELECOM_PAY.getValue()+"")) {
						JSONArray array = chargeOb.getJSONArray(Constants.PayMethod.CHINATELECOM_PAY.getValue()+"");
						String[] amount = new String[array.length()];
						for(int i=0; i<array.length(); i++) {
							amount[i] = array.getString(i);
						}
						Constants.amountMap.put(Constants.PayMethod.CHINATELECOM_PAY.getValue(), amount);
					}
				}
			}
		} catch (JSONException e) {
			// On failure the reply is reported as -3, but amountMap entries already written for
			// earlier carriers stay in place.
			e.printStackTrace();
			entity.setCode(-3);
			entity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
			return entity;
		}
		// Reached when parsing succeeds; code and message come from the error object, or stay 0
		// and empty.
		entity.setCode(erorCode);
		entity.setMsg(msg);
		return entity;
	}

	@Override
	public String getDevelopUrl() {
		return "https://test-server.example/api/v1/app/config";
	}

	@Override
	public String getBasicUrl() {
		return "https://main-server.example/api/v1/app/config";
	}

	@Override
	public String logTag() {
		return TAG;
	}

}
