package com.cyrinix.g1.channel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay parameters native code hands over as a JSON object. A missing key gives null or 0.
 */
public class Param {

	private JSONObject values;

	public Param(String info) {
		try {
			values = new JSONObject(info);
		} catch (JSONException e) {
			ChannelUtil.logMsg("bad param: " + info);
			values = new JSONObject();
		}
	}

	public String getString(String key) {
		return values.optString(key, null);
	}

	public int getInt(String key) {
		return values.optInt(key);
	}
}
