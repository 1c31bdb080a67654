package com.cyrinix.g1.qihoo360;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the game's server for the 360 user behind an access token. The listener gets the user on
 * the main thread, null on failure.
 */
public class QihooUserInfoTask extends GameServerTask {

	private QihooUserInfoListener listener;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context ctx, String accessToken, String appKey, QihooUserInfoListener listener) {
		this.listener = listener;
		get("user", "access_token", accessToken, "app_key", appKey);
	}

	@Override
	void onAnswer(JSONObject json) {
		QihooUserInfo user = null;
		if (json != null) {
			user = new QihooUserInfo();
			user.setId(json.optString("id"));
			user.setName(json.optString("name"));
		}
		listener.onGotUserInfo(user);
	}
}
