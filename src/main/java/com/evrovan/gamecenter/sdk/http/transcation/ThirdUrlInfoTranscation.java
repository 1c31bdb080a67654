/*
 * Requests the login URL for a named third-party provider and wraps the server's reply. The
 * constructor stores the provider name. prepareRequestOther sends that name and the app's gid as
 * parameters, plus an api_token signature computed over both. parseData maps the JSON reply to a
 * ResponseEntity whose data carries the returned URL.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.ThirdLoginInfo;
import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.HttpErrorUtil;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;

import java.net.URLEncoder;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdUrlInfoTranscation extends BaseHttpTransaction {
	/**
	 * Provider name, sent as the 3rd parameter and also included in the signature.
	 */
	private String mPriovderName;

	public ThirdUrlInfoTranscation(boolean developMode,
			HttpCallback callback, String priovderName) {
		super(developMode, callback);
		this.mPriovderName = priovderName;
	}

	@Override
	public String getDevelopUrl() {
		return "https://dev.gamecenter.example/api/v1/login/3rd";

	}

	@Override
	public String getBasicUrl() {
		return "https://api.gamecenter.example/api/v1/login/3rd";
	}

	@Override
	public void prepareRequestOther() {
		setParam("3rd", mPriovderName);
		setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid + "");
		// The TreeSet keeps the encoded pairs in string order, so "3rd=..." always precedes
		// "gid=..." because '3' sorts before 'g', whatever order they are added in.
		SortedSet<String> allParams = new TreeSet<String>();
		try {
			allParams.add("3rd=" + URLEncoder.encode(mPriovderName, "utf-8"));
			allParams.add("gid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getAppInfo().gid + "", "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParam("api_token",GameUtil.getSig(allParams));
	}

	@Override
	public ResponseEntity parseData(String content) {
		ResponseEntity entity = new ResponseEntity();

		// Without an error object the code stays 0 and the message stays empty. For example,
		// {"result":"u"} yields code 0, message "" and data whose url is u, while a reply without
		// result leaves data null.
		int code = 0;
		ThirdLoginInfo data = null;
		String msg = "";
		ThirdLoginInfo turl = new ThirdLoginInfo();
		try {
			JSONObject jsonObj = new JSONObject(content);
			if (!jsonObj.isNull("error")) {
				JSONObject jerror = jsonObj.getJSONObject("error");
				if (!jerror.isNull("code")) {
					code = jerror.getInt("code");
				}
				if (!jerror.isNull("message")) {
					msg = jerror.getString("message");
				}
			}
			if (!jsonObj.isNull("result")) {
				turl.url = jsonObj.getString("result");
				data = turl;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable content returns early with code -3, the matching message from
			// HttpErrorUtil and no data.
			entity.setCode(-3);
			entity.setMsg(HttpErrorUtil.getErrorMsg(
					-3, ""));
			return entity;
		}

		entity.setCode(code);
		entity.setMsg(msg);
		entity.setData(data);
		return entity;
	}

	@Override
	public String logTag() {
		return "ThirdUrlInfoTranscation";
	}

}
