/*
 * Asks the server whether a registration captcha is required, sending the current game's gid
 * signed through GameUtil.getSig. parseData returns a ResponseEntity whose data is a Captcha with
 * the image URL and captcha id when one is needed, and null otherwise. The request also carries an
 * Accept header listing image types.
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

/**
 * 请求验证码
 */

public class CaptchaTranscation extends BaseHttpTransaction {
	private static final String TAG = CaptchaTranscation.class.getSimpleName();

	public CaptchaTranscation(boolean isDevelopModel, HttpCallback callback) {
		super(isDevelopModel, callback);
	}

	@Override
	public String getDevelopUrl() {
		return "https://test-server.example/api/v1/register/captcha";
	}

	@Override
	public String getBasicUrl() {
		return "https://main-server.example/api/v1/register/captcha";
	}

	@Override
	public void addHeader(String key, String value) {
		asyncHttpClient
				.addHeader(
						"Accept",
						"image/bmp,image/vnd.wap.wbmp,image/jpg,image/jpeg,image/tiff,image/png,image/gi");
	}

	@Override
	public void prepareRequestOther() {

		setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid + "");
		// Only the gid is signed, as "gid=" plus its encoded string.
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
		ResponseEntity entity = new ResponseEntity();
		int erorCode = 0;
		// Stays null when the reply has no result or need_captcha is false, so callers cannot tell
		// those two cases apart from the data alone.
		Captcha cp = null;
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
				JSONObject jbResult = jsonObj.getJSONObject("result");
				// Read without an isNull check: a result missing need_captcha throws and the reply
				// becomes -3. The same applies to url and captcha_id once a captcha is needed.
				boolean isNeed = jbResult.getBoolean("need_captcha");
				if (isNeed) {					
					String url = jbResult.getString("url");
					String captchaId =jbResult.getString("captcha_id");
					cp = new Captcha();
					cp.setUrl(url);
					cp.setCaptchaId(captchaId);
				}
			}
		} catch (JSONException e) {
			// A parse failure returns before setData, so the -3 entity carries no Captcha.
			e.printStackTrace();
			entity.setCode(-3);
			entity.setMsg(HttpErrorUtil.getErrorMsg(-3,
					""));
			return entity;
		}
		entity.setCode(erorCode);
		entity.setMsg(msg);
		entity.setData(cp);
		return entity;
	}

	@Override
	public String logTag() {
		return TAG;
	}

}
