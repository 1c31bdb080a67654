/*
 * Creates a payment order from a map built by the caller. prepareRequestOther sends every map
 * entry as a parameter and signs the sorted, URL-encoded entries. parseData turns the reply's
 * "result" object into an Order holding the order id, an extra payment parameter and app data.
 * Unlike the other requests here, nothing is read from the platform singleton, so every value sent
 * apart from api_token comes from the map. The develop-mode flag picks between two hosts that
 * share one path.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.bean.Order;
import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.HttpErrorUtil;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PayNewTranscation extends BaseHttpTransaction {
    private static final String TAG = PayNewTranscation.class.getSimpleName();

    // 支付流程中的data
    private Map<String, String> mDataMap;

    public PayNewTranscation(boolean isDevelopMode, Map<String, String> dataMap,
                             HttpCallback responseCallback) {
        super(isDevelopMode, responseCallback);
        // The map is kept by reference and read only when the request is prepared, so changes made
        // to it before then are what gets sent.
        mDataMap = dataMap;
    }

    @Override
    public void prepareRequestOther() {
        // Sorting in the TreeSet makes the signature independent of the map's iteration order; a
        // key "b" visited before "a" still signs as a=... followed by b=....
        SortedSet<String> allParams = new TreeSet<String>();
        Iterator<String> it = mDataMap.keySet().iterator();
        String key;
        String value;
        while (it.hasNext()) {
            key = it.next();
            value = mDataMap.get(key);
            // The param is set before encoding, so a value whose encoding throws, such as null, is
            // still sent but is left out of the signature.
            setParam(key, value);
            Logger.d(TAG, key + "-----------" + value);
            try {
                allParams.add(key + "=" + URLEncoder.encode(value, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty map yields a token over an empty set and no other params.
        setParam("api_token", GameUtil.getSig(allParams));
    }

    @Override
    public ResponseEntity parseData(String responseContent) {
        ResponseEntity resultEntity = new ResponseEntity();
        int code = 0;
        String errorMsg = "";
        try {
            JSONObject jbObj = new JSONObject(responseContent);
            if (!jbObj.isNull("error")) {
                JSONObject jbError = jbObj.getJSONObject("error");
                if (!jbError.isNull("code"))
                    code = jbError.getInt("code");
                if (!jbError.isNull("message")) {
                    errorMsg = jbError.getString("message");
                }
            }
            // When "result" is an object, the Order set below replaces this string as the entity's
            // data.
            if (!jbObj.isNull("result")) {
                String result = jbObj.getString("result");
                resultEntity.setData(result);
            }
            // If "result" is not an object, getJSONObject throws and the reply is reported as code
            // -3.
            if (!jbObj.isNull("result")) {
                JSONObject result = jbObj.getJSONObject("result");
                Order order = new Order();
                if (!result.isNull("order_id")) {
                    String orderId = result.getString("order_id");
                    order.setOrderId(orderId);
                }
                // The payment-parameter string goes into the Order's other-param slot; each of the
                // three fields stays unset when it is absent.
                if (!result.isNull("alipay_param")) {
                    String aliPayParam = result.getString("alipay_param");
                    order.setOtherParam(aliPayParam);
                }
                if (!result.isNull("app_data")) {
                    String appData = result.getString("app_data");
                    order.setAppData(appData);
                }

                resultEntity.setData(order);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultEntity.setCode(-3);
            resultEntity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
            return resultEntity;
        }
        // Code 0 and an empty message when the reply has no "error" object.
        resultEntity.setCode(code);
        resultEntity.setMsg(errorMsg);

        return resultEntity;
    }

    @Override
    public String logTag() {
        return PayNewTranscation.class.getSimpleName();
    }

    @Override
    public String getDevelopUrl() {
        return "https://dev.app.wan.evrovan.com" + getPayUrl();
    }

    @Override
    public String getBasicUrl() {
        return "https://api.app.wan.evrovan.com" + getPayUrl();
    }

    /**
     * Both host methods append this one path.
     */
    private String getPayUrl() {
        return "/api/v1/payment/recharge_card";
    }

}
