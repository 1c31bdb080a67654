/*
 * Looks up the game accounts tied to a device. The gid, source and udid given to the constructor
 * are sent as parameters and signed as sorted, URL-encoded pairs under api_token. parseData turns
 * the result array into a List of GameUtil.GameAccount, with each entry's type and user name.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.HttpErrorUtil;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测登陆
 */

public class CheckLoginTranscation extends BaseHttpTransaction {
	/**
	 * Sent unchanged as parameters; only their URL-encoded forms enter the signature.
	 */
	private String gid;	

	private String udid;
	private String source;

	public CheckLoginTranscation(boolean isDevelopModel, HttpCallback callback, String udid,
			String source, String gid) {
		super(isDevelopModel, callback);
		this.gid = gid;
		this.source = source;
		this.udid = udid;
	}

	@Override
	public String getDevelopUrl() {
		return "https://test-server.example/api/v1/account/info";
	}

	@Override
	public String getBasicUrl() {
		return "https://main-server.example/api/v1/account/info";
	}

	@Override
	public void prepareRequestOther() {
		setParam("gid", gid);
		setParam("source", source);
		setParam("udid", udid);
		SortedSet<String> set = new TreeSet<String>();
		// All three adds share one try block, so if one throws, e.g. URLEncoder on a null value,
		// that pair and every later pair are left unsigned.
		try {
			set.add("gid=" + URLEncoder.encode(gid, "utf-8"));
			set.add("source=" + URLEncoder.encode(source, "utf-8"));
			set.add("udid=" + URLEncoder.encode(udid, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParam("api_token", GameUtil.getSig(set));

	}

	@Override
	public ResponseEntity parseData(String content) {
		ResponseEntity entity = new ResponseEntity();
		
		int erorCode = 0;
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
				List<GameUtil.GameAccount> ga = new ArrayList<GameUtil.GameAccount>();
				// result must be a JSON array; any other type throws and the reply becomes -3,
				// while an empty array yields an empty list.
				JSONArray ja = jsonObj.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					GameUtil.GameAccount g = new GameUtil.GameAccount();

					JSONObject jo = ja.getJSONObject(i);
					// type and user are optional per entry; missing ones leave the GameAccount's
					// own defaults.
					if (!jo.isNull("type")) {
						g.type = jo.getInt("type");
					}
					if (!jo.isNull("user")) {
						g.name = jo.getString("user");
					}

					ga.add(g);
				}
				entity.setData(ga);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// No partial list is returned, because setData only runs after every entry has parsed.
			entity.setCode(-3);
			entity.setMsg(HttpErrorUtil.getErrorMsg(-3,
					""));
			return entity;
		}
		entity.setCode(erorCode);
		entity.setMsg(msg);
		return entity;
	}

	@Override
	public String logTag() {
		return "CheckLoginTranscation";
	}

}
