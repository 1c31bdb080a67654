package com.cyrinix.g1.qihoo360;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the game's server for 360 tokens: type 1 trades a login code for them, type 2 renews them
 * with the refresh token. The listener gets the TokenInfo on the main thread, null on failure.
 */
public class TokenInfoTask extends GameServerTask {

	private TokenInfoListener listener;

	public static TokenInfoTask newInstance() {
		return new TokenInfoTask();
	}

	public void doRequest(Context ctx, String codeOrRefreshToken, String appKey, int type, TokenInfoListener listener) {
		this.listener = listener;
		if (type == 1) {
			get("token", "grant_type", "authorization_code", "code", codeOrRefreshToken, "app_key", appKey);
		} else {
			get("token", "grant_type", "refresh_token", "refresh_token", codeOrRefreshToken, "app_key", appKey);
		}
	}

	@Override
	void onAnswer(JSONObject json) {
		listener.onGotTokenInfo(json == null ? null
				: new TokenInfo(json.optString("access_token"), json.optString("refresh_token")));
	}
}
