/*
 * Registers a passport account by username and password, optionally binding an existing uid and
 * answering a captcha. prepareRequestOther sends the credentials, the app gid, the source and the
 * optional fields, and signs the same set into api_token. parseData reads the error block, and
 * when the server includes captcha extras it returns a Captcha holding the url and captcha_id
 * found there.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.Captcha;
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

public class RegTranscation extends BaseHttpTransaction {
	
	private String userName, password, sourceId, captchaId, captcha;
	/**
	 * Unboxed in prepareRequestOther. Both constructors set it from a primitive boolean, so it is
	 * never null there.
	 */
	private Boolean isNeedCaptcha;
	/**
	 * Set only by the second constructor. The first leaves it null, and then no bind_uid is sent
	 * or signed.
	 */
	private String uid;
	
	public RegTranscation(boolean developMode, HttpCallback callback, String userName, String password, String sourceId, boolean isNeedCaptcha, String captchaId, String captcha) {
		super(developMode, callback);
		this.userName = userName;
		this.password = password;
		this.sourceId = sourceId;
		this.isNeedCaptcha = isNeedCaptcha;
		this.captchaId = captchaId;
		this.captcha = captcha;
	}

	public RegTranscation(boolean developMode, HttpCallback callback, String userName, String password, String sourceId, boolean isNeedCaptcha, String captchaId, String captcha, String uid) {
		super(developMode, callback);
		this.userName = userName;
		this.password = password;
		this.sourceId = sourceId;
		this.isNeedCaptcha = isNeedCaptcha;
		this.captchaId = captchaId;
		this.captcha = captcha;
		this.uid = uid;
	}
	
	@Override
	public String getDevelopUrl() {
		return "https://staging.platform.example/api/v1/register/passport";
	}

	@Override
	public String getBasicUrl() {
		return "https://platform.example/api/v1/register/passport";
	}
	
	/**
	 * username,password,gid,source,bind_uid,cid,captcha,api_token
	 */
	@Override
	public void prepareRequestOther() {
		setParam("username", userName);
		setParam("password", password);
			
		setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid+"");
		setParam("source", sourceId);
		if(uid != null){
			setParam("bind_uid", uid);
		}
	
		// cid and captcha are sent only when a captcha is required; otherwise any values passed
		// for them are ignored.
		if (isNeedCaptcha) {
			setParam("cid", captchaId);
			setParam("captcha", captcha);
		}
		
		// With every option on, the signed set sorts as bind_uid, captcha, cid, gid, password,
		// source, username. Optional entries are added under the same conditions as their request
		// parameters, so the signature matches what is sent. If an encode call throws, the
		// remaining entries are skipped.
		SortedSet<String> allParams = new TreeSet<String>();
        try {
			allParams.add("username="+URLEncoder.encode(userName, "utf-8"));
			allParams.add("password="+URLEncoder.encode(password, "utf-8"));
        	
			allParams.add("gid="+URLEncoder.encode(SogouGamePlatform.getInstance().getAppInfo().gid+"", "utf-8"));
			allParams.add("source="+sourceId);
        
			if (isNeedCaptcha) {
				allParams.add("cid="+URLEncoder.encode(captchaId, "utf-8"));
				allParams.add("captcha="+URLEncoder.encode(captcha, "utf-8"));
			}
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
		Captcha data = null;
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
				// Captcha details live under error.extras. A url there triggers reading captcha_id
				// as well, and if captcha_id is missing getString throws, which turns the whole
				// reply into code -3.
				if(!jerror.isNull("extras")) {
					JSONObject jbCaptcha = jerror.getJSONObject("extras");
					if(!jbCaptcha.isNull("url")) {
						String url = jbCaptcha.getString("url");
						String captchaId = jbCaptcha.getString("captcha_id");
						data = new Captcha();
						data.setUrl(url);
						data.setCaptchaId(captchaId);
					}
				}
			}
			if(!jsonObj.isNull("result")) {
				jsonObj.getString("result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON returns -3 with its standard message, dropping any Captcha already
			// built.
			entity.setCode(-3);
			entity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
			return entity;
		}
		// On success the data stays null; it is set only when captcha extras were found.
		entity.setCode(code);
		entity.setMsg(msg); 
		entity.setData(data); 
		return entity; 
	}

	@Override
	public String logTag() {
		return "RegTranscation";
	}
	
}
