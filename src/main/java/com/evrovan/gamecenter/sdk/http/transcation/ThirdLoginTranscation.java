/*
 * Logs in through the login/3rd endpoint. The constructor takes a user id, token and source, and
 * prepareRequestOther sends them as uid, token and source, together with the app gid and an
 * api_token signed over all four. parseData returns a UserInfo holding the platform user_id and
 * session_key, plus the error code and message.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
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

public class ThirdLoginTranscation extends BaseHttpTransaction {

	private String userId;
	private String token;
	private String source;

	public ThirdLoginTranscation(boolean developMode, HttpCallback callback,
			String userId, String token, String source) {
		super(developMode, callback);

		this.userId = userId;
		this.token = token;
		this.source = source;
	}

	@Override
	public void prepareRequestOther() {
		// gid,source,uid,token,api_token
		setParam("uid", userId);
		setParam("token", token);
		setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid + "");
		setParam("source", source);

		// The signed entries sort as gid, source, token, uid. If an encode call throws, the rest
		// are skipped and the token covers only the entries already added.
		SortedSet<String> allParams = new TreeSet<String>();
		try {
			allParams.add("uid=" + URLEncoder.encode(userId, "utf-8"));
			allParams.add("token=" + URLEncoder.encode(token, "utf-8"));
			allParams.add("gid="
					+ URLEncoder.encode(SogouGamePlatform.getInstance()
							.getAppInfo().gid + "", "utf-8"));
			allParams.add("source=" + URLEncoder.encode(source));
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
		// Boxed, so an absent user_id stays null instead of becoming 0.
		Long userId = null;
		String sessionKey = null;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(content);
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
				JSONObject result = jsonObj.getJSONObject("result");
				if (!result.isNull("user_id")) {
					userId = result.getLong("user_id");
				}
				if (!result.isNull("session_key")) {
					sessionKey = result.getString("session_key");
				}
			}
			// A UserInfo is attached even when result is missing, in which case its user id and
			// session key are both null. Unlike the express login, it is not marked as an express
			// user.
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(userId);
			userInfo.setSessionKey(sessionKey);
			entity.setData(userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON returns -3 with its standard message and no UserInfo.
			entity.setCode(-3);
			entity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
			return entity;
		}
		entity.setCode(code);
		entity.setMsg(msg);
		return entity;
	}

	@Override
	public String getDevelopUrl() {
		return "https://staging.platform.example/api/v1/login/3rd";
	}

	@Override
	public String getBasicUrl() {
		return "https://platform.example/api/v1/login/3rd";
	}

	@Override
	public String logTag() {
		return "ThirdLoginTranscation";
	}

}
