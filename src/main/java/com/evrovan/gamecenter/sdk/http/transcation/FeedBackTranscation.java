/*
 * Submits a feedback message. The constructor keeps the contact and content text,
 * prepareRequestOther adds them to the game, session and user parameters taken from the platform
 * singleton and signs everything, and parseData reads the server's error block. When that block
 * carries a captcha challenge, parseData returns it as a Captcha in the entity's data; otherwise
 * the data is null. The develop-mode flag decides which endpoint is hit.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.Captcha;
import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.HttpErrorUtil;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;

import java.net.URLEncoder;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackTranscation extends BaseHttpTransaction {
    private int type;
    private String contact;
    private String content;

    /**
     * contact and content are sent both as plain params and, URL-encoded, in the signed set, so a
     * change to either must reach both places.
     */
    public FeedBackTranscation(boolean isDevelopMode, HttpCallback responseCallback,
                               int type, String contact, String content) {
        super(isDevelopMode, responseCallback);
        this.type = type;
        this.contact = contact;
        this.content = content;
    }

    @Override
    public String getDevelopUrl() {
        return "https://dev.app.wan.evrovan.com/api/v1/feedback/submit";
    }

    @Override
    public String getBasicUrl() {
        return "https://api.app.wan.evrovan.com/api/v1/feedback/submit";
    }

    @Override
    public void prepareRequestOther() {
        setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid + "");
        setParam("sid", SogouGamePlatform.getInstance().getSid() + "");
        setParam("user_id", SogouGamePlatform.getInstance().getUserInfo().getUserId().toString());
        setParam("session_key", SogouGamePlatform.getInstance().getUserInfo().getSessionKey());
        setParam("contact", this.contact);
        setParam("content", this.content);

        // Natural string order of the six entries is contact, content, gid, session_key, sid,
        // user_id; the token depends on this sorted order, not on the order of the adds.
        SortedSet<String> allParams = new TreeSet<String>();
        // An exception from any encode, such as one thrown for a null contact or content, stops
        // the remaining adds, so the token covers fewer entries than the params sent.
        try {
            allParams.add("gid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getAppInfo().gid + "", "utf-8"));
            allParams.add("sid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getSid() + "", "utf-8"));
            allParams.add("user_id=" + URLEncoder.encode(SogouGamePlatform.getInstance().getUserInfo().getUserId().toString(), "utf-8"));
            allParams.add("session_key=" + URLEncoder.encode(SogouGamePlatform.getInstance().getUserInfo().getSessionKey(), "utf-8"));
            allParams.add("contact=" + URLEncoder.encode(this.contact, "utf-8"));
            allParams.add("content=" + URLEncoder.encode(this.content, "utf-8"));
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
        // Stays null unless the error block holds an "extras" object with a non-null "url".
        Captcha cp = null;
        try {
            JSONObject jbObj = new JSONObject(responseContent);
            if (!jbObj.isNull("error")) {
                JSONObject jbError = jbObj.getJSONObject("error");
                if (!jbError.isNull("code"))
                    code = jbError.getInt("code");
                if (!jbError.isNull("message")) {
                    errorMsg = jbError.getString("message");
                }

                if (!jbError.isNull("extras")) {
                    JSONObject jbCaptcha = jbError.getJSONObject("extras");
                    String url;
                    String captchaId;
                    // Once url is present, captcha_id is required; if it is absent getString
                    // throws and the reply is reported as code -3.
                    if (!jbCaptcha.isNull("url")) {
                        url = jbCaptcha.getString("url");
                        captchaId = jbCaptcha.getString("captcha_id");
                        cp = new Captcha();
                        cp.setUrl(url);
                        cp.setCaptchaId(captchaId);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures map to code -3 with the standard message for it, and no captcha is
            // returned.
            resultEntity.setCode(-3);
            resultEntity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
            return resultEntity;
        }
        // With no "error" object the result is code 0, an empty message and null data.
        resultEntity.setCode(code);
        resultEntity.setMsg(errorMsg);
        resultEntity.setData(cp);
        return resultEntity;
    }

    @Override
    public String logTag() {
        return "FeedBackTranscation";
    }
}
