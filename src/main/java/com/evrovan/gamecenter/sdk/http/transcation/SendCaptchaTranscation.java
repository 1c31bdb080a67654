/*
 * Asks the register/sms endpoint to send a captcha to a mobile number. The constructor stores
 * udid, source, gid and mobile, and prepareRequestOther sends those four with an api_token signed
 * over them. parseData maps the reply into a ResponseEntity whose data is the string ok only when
 * the result equals it.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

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

public class SendCaptchaTranscation extends BaseHttpTransaction {
	
	private String gid;
	private String source;
	private String mobile;
	private String udid;
	
	public SendCaptchaTranscation(boolean developMode,HttpCallback callback,String udid, String source, String gid, String mobile) {
		super(developMode, callback);
		this.gid = gid;
		this.source = source;
		this.udid = udid;
		this.mobile = mobile;
	}

	@Override
	public String getDevelopUrl() {
		return "https://staging.platform.example/api/v1/register/sms/send_captcha";
	}

	@Override
	public String getBasicUrl() {
		return "https://platform.example/api/v1/register/sms/send_captcha";
	}
	
	/**
	 * gid,source,udid,mobile,api_token
	 */
	@Override
	public void prepareRequestOther() {
		setParam("gid", gid);
		setParam("source", source);
		setParam("udid", udid);
		setParam("mobile", mobile);
		
		// The signed entries sort as gid, mobile, source, udid. If an encode call throws, no
		// further entries are added and the token is built from those already present.
		SortedSet<String> allParams = new TreeSet<String>();
		try {
			allParams.add("gid="+URLEncoder.encode(gid, "utf-8"));
			allParams.add("source="+URLEncoder.encode(source, "utf-8"));
			allParams.add("udid="+URLEncoder.encode(udid, "utf-8"));
			allParams.add("mobile="+URLEncoder.encode(mobile, "utf-8"));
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
			// Only a result of exactly ok is passed on as data. Any other result value, or no
			// result at all, leaves data unset while code and message are still filled.
			if(!jsonObj.isNull("result")) {
				String result = jsonObj.getString("result");
				if ("ok".equals(result)) {
					entity.setData(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON returns -3 with its standard message.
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
		return "SendCaptchaTranscation";
	}
	
}
