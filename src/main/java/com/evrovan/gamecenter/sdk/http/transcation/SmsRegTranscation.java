/*
 * Completes SMS registration with the mobile number, password and captcha, plus udid, source and
 * gid. The second constructor also takes a uid to bind. prepareRequestOther sends these fields and
 * an api_token signed over the same set, including bind_uid in both only when a uid was given.
 * parseData returns the result text as data alongside the error code and message.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.HttpErrorUtil;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.net.URLEncoder;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsRegTranscation extends BaseHttpTransaction {
	
	/**
	 * Resolves to the class's simple name, the same string that logTag returns as a literal.
	 */
	private static final String TAG = SmsRegTranscation.class.getSimpleName();
	
	
	private String gid;
	private String mobile;
	private String password;
	private String captcha;
	private String source;
	private String udid;
	/**
	 * Set only through the second constructor's bindUid argument; null otherwise.
	 */
	private String uid;
	
	public SmsRegTranscation(boolean developMode, HttpCallback callback,String udid, String source, String gid, String mobile, String password, String captcha) {
		super(developMode, callback);
		this.gid = gid;
		this.mobile = mobile;
		this.password = password;
		this.captcha = captcha;
		this.source = source;
		this.udid = udid;
		// The debug log masks the password but prints mobile and captcha in full.
		Logger.d(TAG, "SmsRegTranscation: gid:" + gid + " mobile:" + mobile + " password:***" + " captcha:" + captcha + " source:" + source + " udid:" + udid);
	}

	public SmsRegTranscation(boolean developMode, HttpCallback callback,String udid, String source, String gid, String mobile, String password, String captcha, String bindUid) {
		super(developMode, callback);
		this.gid = gid;
		this.mobile = mobile;
		this.password = password;
		this.captcha = captcha;
		this.source = source;
		this.udid = udid;
		this.uid = bindUid;
		Logger.d(TAG, "Perfect account smsRegTranscation: gid:" + gid + " mobile:" + mobile + " password:***" + " captcha:" + captcha + " source:" + source + " udid:" + udid);
	}
	
	@Override
	public String getDevelopUrl() {
		return "https://staging.platform.example/api/v1/register/sms";
	}

	@Override
	public String getBasicUrl() {
		return "https://platform.example/api/v1/register/sms";
	}
	
	/**
	 * gid,mobile,password,captcha,source,udid,bind_uid,api_token
	 */
	@Override
	public void prepareRequestOther() {
		setParam("gid", gid);
		setParam("mobile", mobile);
		setParam("password", password);
		setParam("captcha", captcha);
		setParam("source", source);
		setParam("udid", udid);
		if(uid != null){
			setParam("bind_uid", uid);
		}
		
		// The signed set sorts as bind_uid (when present), captcha, gid, mobile, password, source,
		// udid. If an encode call throws, the remaining entries are skipped and the token covers
		// only those already added.
		SortedSet<String> allParams = new TreeSet<String>();
		try {
			allParams.add("gid="+URLEncoder.encode(gid, "utf-8"));
			allParams.add("mobile="+URLEncoder.encode(mobile, "utf-8"));
			allParams.add("password="+URLEncoder.encode(password, "utf-8"));
			allParams.add("captcha="+URLEncoder.encode(captcha, "utf-8"));
			allParams.add("source="+URLEncoder.encode(source, "utf-8"));
			allParams.add("udid="+URLEncoder.encode(udid, "utf-8"));
			if(uid != null){
				allParams.add("bind_uid="+URLEncoder.encode(uid, "utf-8"));
			}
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
			// Any result value is passed through as text data. Without a result, data stays unset.
			if(!jsonObj.isNull("result")) {
				String result = jsonObj.getString("result");
				entity.setData(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON returns -3 with its standard message and no data.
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
		return "SmsRegTranscation";
	}
	
}
