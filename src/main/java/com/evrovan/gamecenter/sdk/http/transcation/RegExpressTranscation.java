/*
 * Calls the login/express endpoint for a device. The constructor takes udid, source and gid as
 * strings, and prepareRequestOther sends them with an api_token signed over the same three values.
 * parseData builds a UserInfo, marked as an express user, from the returned user_id and
 * session_key.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.bean.UserInfo;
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

public class RegExpressTranscation extends BaseHttpTransaction {
	
	private String gid;
	private String source;
	private String udid;
	
	public RegExpressTranscation(boolean developMode,HttpCallback callback,String udid, String source, String gid) {
		super(developMode, callback);
		this.gid = gid;
		this.source = source;
		this.udid = udid;
	}

	@Override
	public String getDevelopUrl() {
		return "https://staging.platform.example/api/v1/login/express";
	}

	@Override
	public String getBasicUrl() {
		return "https://platform.example/api/v1/login/express";
	}
	
	/**
	 * gid,source,udid,api_token
	 */
	@Override
	public void prepareRequestOther() {
		setParam("gid", gid);
		setParam("source", source);
		setParam("udid", udid);
		
		// The TreeSet keeps entries in string order, so the signed set is always gid, source, udid
		// whatever the insertion order. If an encode call throws, later entries are skipped and
		// the token is computed from the entries already added.
		SortedSet<String> allParams = new TreeSet<String>();
		try {
			allParams.add("gid="+URLEncoder.encode(gid, "utf-8"));
			allParams.add("source="+URLEncoder.encode(source, "utf-8"));
			allParams.add("udid="+URLEncoder.encode(udid, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
        setParam("api_token", GameUtil.getSig(allParams));
	}

	@Override
	public ResponseEntity parseData(String content) {
		ResponseEntity entity = new ResponseEntity();
		int code = 0;
		String msg = "";
		// userId and sessionKey stay null when the result omits them, so the UserInfo can carry
		// null fields.
		Long userId = null;
		String sessionKey = null;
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
			// A UserInfo is attached only when result is present. An error-only reply leaves data
			// unset but still carries the error code and message.
			if(!jsonObj.isNull("result")) {
				JSONObject result = jsonObj.getJSONObject("result");
				if (!result.isNull("user_id")) {
					userId = result.getLong("user_id");
				}
				if (!result.isNull("session_key")) {
					sessionKey = result.getString("session_key");
				}
				UserInfo userInfo = new UserInfo();
				userInfo.setUserId(userId);
				userInfo.setSessionKey(sessionKey);
				userInfo.setExpressUser(true);
				entity.setData(userInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON returns code -3 with its standard message and no user data.
			entity.setCode(-3);
			entity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
			return entity;
		}
		entity.setCode(code);
		entity.setMsg(msg);
		return entity; 
	}

	@Override
	public String logTag() {
		return "RegExpressTranscation";
	}
	
}
