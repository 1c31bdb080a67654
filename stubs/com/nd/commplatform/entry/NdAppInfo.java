/*
 * Stores context, id and key; only the id reads back.
 */
package com.nd.commplatform.entry;

import android.content.Context;

/** Stand-in for the 91 SDK's application info. */
public class NdAppInfo {

	private Context ctx;
	private int appId;
	private String appKey;

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
