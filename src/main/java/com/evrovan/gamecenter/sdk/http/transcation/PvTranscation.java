/*
 * Reports a page-view event to a statistics endpoint. The constructor stores the context, pcode
 * and module. prepareRequestOther fills fixed tracking parameters plus the app version, gid,
 * current user id, device id, source id and a millisecond timestamp. The reply body is not parsed:
 * parseData returns null.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import android.content.Context;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

public class PvTranscation extends BaseHttpTransaction {
	
	private static final String TAG = "PvTranscation";
	
	private Context ctx;
	private String module, pcode;
	
	public PvTranscation(HttpCallback callback, Context ctx, String pcode, String module){
		// Development mode is always off here, and both URLs are identical, so the same endpoint
		// is called either way.
		super(false, callback);
		this.ctx = ctx;
		this.module = module;
		this.pcode = pcode;
		Logger.d(TAG, "DAS:" + pcode + " " + module);
	}

	@Override
	public String getDevelopUrl() {
		return "https://stats.platform.example/pv.gif";
	}

	@Override
	public String getBasicUrl() {
		return "https://stats.platform.example/pv.gif";
	}
	
	@Override
	public void prepareRequestOther() {
		setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid+"");
		setParam("uigs_productid", "ufo");
		setParam("ufoid", "mobilewan");
		setParam("ptype", "mobilewan");
		setParam("pcode", pcode);
		setParam("module", module);
		setParam("img", "ct.gif");
		// If the version lookup fails, the error is only printed and version stays unset, while
		// the remaining parameters are still added.
		try {
			setParam("version", GameUtil.getVersionName(ctx));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			setParam("gid", SogouGamePlatform.getInstance().getAppInfo().getGid() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		UserInfo uinfo = SogouGamePlatform.getInstance().getUserInfo();
		// With no signed-in user, hostid is still sent, as an empty string.
		if(uinfo != null){
			setParam("hostid", "" + uinfo.getUserId());
		}else{
			setParam("hostid", "");
		}
		setParam("deviceid", GameUtil.getDeviceId(ctx));
		setParam("source", GameUtil.getSourceId(ctx));
		setParam("time", System.currentTimeMillis() + "");
	}

	@Override
	public ResponseEntity parseData(String content) {
		return null;
	}

	@Override
	public String logTag() {
		return TAG;
	}

}
