/*
 * Fetches one page of the user's payment history. The constructor turns the type and page number
 * into strings, and prepareRequestOther sends them with the game id, user id and session key from
 * the platform singleton and signs them. parseData converts each entry of the "result" array into
 * an Order and returns the list as the ResponseEntity's data. A reply that carries an error code
 * still returns whatever list the same body holds. The develop-mode flag picks the endpoint.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.Order;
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

public class PayRecordTranscation extends BaseHttpTransaction {

    private String pageNum;

    private String type;

    public PayRecordTranscation(boolean isDevelopMode, HttpCallback responseCallback, Integer type, Integer pageNum) {
        super(isDevelopMode, responseCallback);
        // String joining turns a null pageNum into "null", while type.toString() throws on a null
        // type.
        this.pageNum = pageNum + "";
        this.type = type.toString();
    }

    @Override
    public void prepareRequestOther() {
        // Unlike the other requests in this package, no sid is sent here.
        setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid + "");
        setParam("user_id", SogouGamePlatform.getInstance().getUserInfo().getUserId() + "");
        setParam("session_key", SogouGamePlatform.getInstance().getUserInfo().getSessionKey());
        setParam("type", type);
        setParam("page", pageNum);

        // The sorted order of the five entries is gid, page, session_key, type, user_id.
        SortedSet<String> allParams = new TreeSet<String>();
        // If any encode throws, such as on a null session key, the entries after it are left out
        // of the signature.
        try {
            allParams.add("gid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getAppInfo().gid + "", "utf-8"));
            allParams.add("user_id=" + URLEncoder.encode(SogouGamePlatform.getInstance().getUserInfo().getUserId() + "", "utf-8"));
            allParams.add("session_key=" + URLEncoder.encode(SogouGamePlatform.getInstance().getUserInfo().getSessionKey(), "utf-8"));
            allParams.add("type=" + URLEncoder.encode(type, "utf-8"));
            allParams.add("page=" + URLEncoder.encode(pageNum, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }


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
            // Every item must hold oid, money, sname, status and update_time; a missing or
            // mistyped one throws and turns the whole reply into code -3 with no list.
            if (!jbObj.isNull("result")) {
                JSONArray ja = jbObj.getJSONArray("result");
                List<Order> list = new ArrayList<Order>();
                Order data;
                int l = ja.length();
                for (int i = 0; i < l; i++) {

                    JSONObject oItem = ja.getJSONObject(i);
                    data = new Order();
                    String oid = oItem.getString("oid");

                    data.setOrderId(oid);
                    // The integer amount is stored as text, so a money of 500 becomes "500".
                    int money = oItem.getInt("money");
                    data.setAmount(money + "");

                    String sname = oItem.getString("sname");
                    data.setServer(sname);

                    int status = oItem.getInt("status");
                    // The numeric status is stored as is, with no mapping applied here.
                    data.setStatus(status);

                    // The update time becomes the Order's pay date, kept as the server's string.
                    String update_time = oItem.getString("update_time");
                    data.setPayDate(update_time);
                    list.add(data);
                }
                // An empty array yields an empty list; a missing "result" leaves no data.
                resultEntity.setData(list);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            resultEntity.setCode(-3);
            resultEntity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
            return resultEntity;
        }
        // Code 0 and an empty message unless the reply carries an "error" object with them.
        resultEntity.setCode(code);
        resultEntity.setMsg(errorMsg);

        return resultEntity;
    }


    @Override
    public String logTag() {
        return PayRecordTranscation.class.getSimpleName();
    }


    @Override
    public String getDevelopUrl() {
        return "https://dev.app.wan.evrovan.com/api/v1/payment/history";
    }


    @Override
    public String getBasicUrl() {
        return "https://api.app.wan.evrovan.com/api/v1/payment/history";
    }

}
