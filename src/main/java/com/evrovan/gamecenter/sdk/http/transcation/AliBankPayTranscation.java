/*
 * Requests an Alipay WAP payment. prepareRequestOther sends each entry of the caller's map as a
 * parameter, plus an api_token from GameUtil.getSig over the sorted, URL-encoded pairs. parseData
 * turns the JSON reply into a ResponseEntity whose data is an Order with the order id and the
 * payment page URL. Both hosts share the path from getPayUrl.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import android.util.Log;

import com.evrovan.gamecenter.sdk.bean.Order;
import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.HttpErrorUtil;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AliBankPayTranscation extends BaseHttpTransaction {
	private static final String TAG = AliBankPayTranscation.class
			.getSimpleName();
	/**
	 * Held by reference, so the map's contents at the moment prepareRequestOther runs are what get
	 * sent and signed.
	 */
	private Map<String, String> mDataMap;

	public AliBankPayTranscation(boolean isDevelopModel, Map<String, String> map, HttpCallback callback) {
		super(isDevelopModel, callback);
		this.mDataMap = map;
	}

	@Override
	public void prepareRequestOther() {
		// Sorting the "key=encodedValue" strings makes the signature independent of the map's
		// iteration order; e.g. {b: "x y", a: "1"} gives ["a=1", "b=x+y"].
		SortedSet<String> set = new TreeSet<String>();
		Iterator<String> iter = mDataMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = mDataMap.get(key);
			setParam(key, value);
			System.out.println(key + "-----------" + value);
			try {
				set.add(key + "=" + URLEncoder.encode(value, "utf-8"));
			} catch (Exception e) {
				// When encoding throws, as it does for a null value, the pair is still sent but is
				// absent from the signed set.
				e.printStackTrace();
			}
		}
		// Set after the loop so the token covers all collected pairs; api_token itself is not in
		// the set it signs.
		setParam("api_token", GameUtil.getSig(set));
	}

	@Override
	public ResponseEntity parseData(String content) {
		ResponseEntity entity = new ResponseEntity();

		int erorCode = 0;
		String msg = "";

		try {
			JSONObject jsonObj = new JSONObject(content);
			Log.i("AliPay:", content);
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
				JSONObject jasonResult = jsonObj.getJSONObject("result");
				Order order = new Order();
				if (!jasonResult.isNull("order_id")) {
					String orderId = jasonResult.getString("order_id");
					order.setOrderId(orderId);
				}

				if (!jasonResult.isNull("url")) {
					String url = jasonResult.getString("url");
					order.setWapUrl(url);
				}
				entity.setData(order);
			}
		} catch (JSONException e) {
			// Malformed JSON or a field of the wrong type gives code -3 with no data attached.
			e.printStackTrace();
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
	public String getDevelopUrl() {
		return "https://test-server.example" + getPayUrl();
	}

	@Override
	public String getBasicUrl() {
		return "https://main-server.example" + getPayUrl();
	}

	private String getPayUrl() {
		return "/api/v1/payment/alipay_wap";
	}

	@Override
	public String logTag() {
		return TAG;
	}

}
