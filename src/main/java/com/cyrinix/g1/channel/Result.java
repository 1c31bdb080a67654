package com.cyrinix.g1.channel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of a channel call. Result() is a success whose values are sent as a JSON object;
 * Result(msg) is sent as msg itself ("" for cancel, a text for a failure).
 */
public class Result implements AsObject {

	private final JSONObject values = new JSONObject();
	private final String message;

	public Result() {
		this.message = null;
	}

	public Result(String message) {
		this.message = message;
	}

	public Result put(String key, Object value) {
		try {
			values.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	@Override
	public String toString() {
		return message != null ? message : values.toString();
	}
}
