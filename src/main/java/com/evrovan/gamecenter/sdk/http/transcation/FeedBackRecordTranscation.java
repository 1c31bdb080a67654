/*
 * Fetches the current user's feedback history. prepareRequestOther fills the request with game,
 * session and user identifiers read from the platform singleton and signs them, and parseData
 * turns the JSON reply into a list of FeedBackInfo items on a ResponseEntity. The develop-mode
 * flag passed to the constructor picks which of the two endpoints is used. The plain parameters
 * and the set of encoded "key=value" strings describe the same values, so both groups of calls
 * must change together when a parameter is added or removed.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import android.util.Log;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.Captcha;
import com.evrovan.gamecenter.sdk.bean.FeedBackInfo;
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

public class FeedBackRecordTranscation extends BaseHttpTransaction {

    public FeedBackRecordTranscation(boolean isDevelopMode, HttpCallback responseCallback) {
        super(isDevelopMode, responseCallback);
    }

    @Override
    public String getDevelopUrl() {
        return "https://dev.app.wan.evrovan.com/api/v1/feedback/list";
    }

    @Override
    public String getBasicUrl() {
        return "https://api.app.wan.evrovan.com/api/v1/feedback/list";
    }

    @Override
    public void prepareRequestOther() {
        setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid + "");
        setParam("sid", SogouGamePlatform.getInstance().getSid() + "");
        setParam("user_id", SogouGamePlatform.getInstance().getUserInfo().getUserId().toString());
        setParam("session_key", SogouGamePlatform.getInstance().getUserInfo().getSessionKey());

        // A TreeSet keeps the "key=value" strings in natural string order, so the signature input
        // does not depend on the order of the adds; for these four keys the order is gid,
        // session_key, sid, user_id.
        SortedSet<String> allParams = new TreeSet<String>();

        // If any encode call throws, the catch skips the entries after it, and the token covers
        // only the entries added before the failure.
        try {
            allParams.add("gid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getAppInfo().gid + "", "utf-8"));
            allParams.add("sid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getSid() + "", "utf-8"));
            allParams.add("user_id=" + URLEncoder.encode(SogouGamePlatform.getInstance().getUserInfo().getUserId().toString(), "utf-8"));
            allParams.add("session_key=" + URLEncoder.encode(SogouGamePlatform.getInstance().getUserInfo().getSessionKey(), "utf-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The token is built from the sorted encoded strings, while the plain params set above
        // carry the unencoded values.
        setParam("api_token", GameUtil.getSig(allParams));
    }

    @Override
    public ResponseEntity parseData(String responseContent) {
        ResponseEntity resultEntity = new ResponseEntity();
        // Without an "error" object the reply counts as success, with code 0 and an empty message.
        int code = 0;
        String errorMsg = "";
        // Logs the whole raw reply body under the tag "msg".
        Log.i("msg",responseContent);
        try {
            JSONObject jbObj = new JSONObject(responseContent);
            if (!jbObj.isNull("error")) {
                JSONObject jbError = jbObj.getJSONObject("error");
                // A missing or null code leaves the default of 0.
                if (!jbError.isNull("code"))
                    code = jbError.getInt("code");
                if (!jbError.isNull("message")) {
                    errorMsg = jbError.getString("message");
                }

                if (!jbError.isNull("extras")) {
                    JSONObject jbCaptcha = jbError.getJSONObject("extras");
                    String url;
                    String captchaId;
                    if (!jbCaptcha.isNull("url")) {
                        url = jbCaptcha.getString("url");
                        captchaId = jbCaptcha.getString("captcha_id");
                        Captcha cp = new Captcha();
                        cp.setUrl(url);
                        cp.setCaptchaId(captchaId);
                    }
                }
            }
            // Each item must have "content"; if any item lacks it, getString throws and the whole
            // reply becomes code -3 with no list.
            if (!jbObj.isNull("result")) {
                JSONArray ja = jbObj.getJSONArray("result");
                List<FeedBackInfo> list = new ArrayList<FeedBackInfo>();
                FeedBackInfo info;
                int l = ja.length();
                for (int i = 0; i < l; i++) {

                    JSONObject oItem = ja.getJSONObject(i);
                    info = new FeedBackInfo();

                    info.issuesContent = oItem.getString("content");

                    // Only the first reply is kept; an item with no replies, or with an empty
                    // array, leaves feedBackContent unset.
                    if(!oItem.isNull("replies")){
                        JSONArray replies = oItem.getJSONArray("replies");
                        if (replies.length() > 0) {
                            info.feedBackContent = replies.getString(0);
                        }
                    }
                    list.add(info);

                }
                // Data is set only when "result" is present; otherwise the entity keeps its
                // default data.
                resultEntity.setData(list);
            }


        } catch (JSONException e) {
            // A malformed body, or a field of the wrong type, lands here; the entity gets -3 and
            // the standard message for it, and the code and message read so far are dropped.
            e.printStackTrace();
            resultEntity.setCode(-3);
            resultEntity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
            return resultEntity;
        }
        // Reached only after parsing succeeded, so a server error code still travels back together
        // with any list parsed from the same reply.
        resultEntity.setCode(code);
        resultEntity.setMsg(errorMsg);

        return resultEntity;
    }

    @Override
    public String logTag() {
        return "FeedBackRecordTranscation";
    }
}
