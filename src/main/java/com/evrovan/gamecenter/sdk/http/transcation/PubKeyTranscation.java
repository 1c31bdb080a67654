/*
 * Requests a public key string from the rsa_pub endpoint, which has a staging address and a
 * production address. prepareRequestOther sends the app's gid and an api_token signed over that
 * one parameter. parseData turns the JSON reply into a ResponseEntity that carries the error code,
 * the message and the result text.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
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

public class PubKeyTranscation extends BaseHttpTransaction {
	
	public PubKeyTranscation(boolean developMode,HttpCallback callback) {
		super(developMode, callback);
	}

	@Override
	public String getDevelopUrl() {
		return "https://staging.platform.example/api/v1/app/rsa_pub";
	}

	@Override
	public String getBasicUrl() {
		return "https://platform.example/api/v1/app/rsa_pub";
	}
	
	/**
	 * gid,api_token
	 */
	@Override
	public void prepareRequestOther() {
		setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid+"");
		// The signature input is a sorted set of key=URL-encoded-value strings. Here it holds a
		// single entry, for example gid=42 for gid 42, and GameUtil.getSig turns it into the
		// api_token.
		SortedSet<String> allParams = new TreeSet<String>();
        try {
			allParams.add("gid="+URLEncoder.encode(SogouGamePlatform.getInstance().getAppInfo().gid+"", "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
        setParam("api_token", GameUtil.getSig(allParams));
	}

	@Override
	public ResponseEntity parseData(String content) {
		ResponseEntity entity = new ResponseEntity();
		int code = 0;
		// Data falls back to the whole response body, so a reply without a result field still
		// passes the raw text on.
		String data = content;
		String msg = "";
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(content);
			if(!jsonObj.isNull("error")) {
				JSONObject jerror = jsonObj.getJSONObject("error");
				if(!jerror.isNull("code")) {
					code = jerror.getInt("code");
				}
				if(!jerror.isNull("message")) {
					msg = jerror.getString("message");
				}
			}
			if(!jsonObj.isNull("result")) {
				data = jsonObj.getString("result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// When the JSON cannot be parsed, the entity gets code -3, its standard message and no
			// data, and the code, message and data assignments below are skipped.
			entity.setCode(-3);
			entity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
			return entity;
		}
		entity.setCode(code);
		entity.setMsg(msg);
		entity.setData(data);
		return entity; 
	}

	@Override
	public String logTag() {
		return "PubKeyTranscation";
	}
	
}
