/*
 * Logs a user in with a name and password. The constructor keeps the credentials, source id and
 * device id, prepareRequestOther sends them with the game id and signs them, and parseData reads
 * back the user id and session key. parseData wraps those two values in a UserInfo on the
 * ResponseEntity; other requests in this package send a user id and session key taken from the
 * platform singleton. The develop-mode flag picks the endpoint.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.HttpErrorUtil;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.net.URLEncoder;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTranscation extends BaseHttpTransaction {
    private static final String TAG = LoginTranscation.class.getSimpleName();
    private String userName;
    private String password;
    private String sourceId;
    private String udid;

    public LoginTranscation(boolean isDevelopMode, HttpCallback responseCallback,
                            String userName, String password,String sourceId,String udid) {
        super(isDevelopMode, responseCallback);
        this.userName = userName;
        this.password = password;
        this.sourceId=sourceId;
        this.udid = udid;
        // The debug line records user name, source and device id; the password is kept out of it.
        Logger.d(TAG, "LoginTranscation: User:" + userName + " sourceid:" + sourceId + " udid:" + udid);
    }

    @Override
    public void prepareRequestOther() {
        setParam("username", userName);
        setParam("password", password);
        setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid+"");
        setParam("source", sourceId);
        setParam("udid", udid);

        // The sorted order of the entries is gid, password, source, udid, username; source and
        // udid go in unencoded.
        SortedSet<String> allParams = new TreeSet<String>();
        // If encoding the user name or password throws, the remaining entries are left out of the
        // signed set.
        try {
            allParams.add("username=" + URLEncoder.encode(userName, "utf-8"));
            allParams.add("password=" + URLEncoder.encode(password, "utf-8"));
            allParams.add("gid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getAppInfo().gid + "", "utf-8"));
            allParams.add("source=" + sourceId);
            allParams.add("udid=" + udid);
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
        // Boxed types let an absent field stay null instead of taking a default number.
        Long user_id = null;
        String session_key = null;
        try {
            JSONObject jbObj = new JSONObject(responseContent);
            // No "error" object means code 0 and an empty message.
            if (!jbObj.isNull("error")) {
                JSONObject jbError = jbObj.getJSONObject("error");
                if (!jbError.isNull("code"))
                    code = jbError.getInt("code");
                if (!jbError.isNull("message")) {
                    errorMsg = jbError.getString("message");
                }
            }

            if (!jbObj.isNull("result")) {
                JSONObject jbResult = jbObj.getJSONObject("result");
                if (!jbResult.isNull("user_id")) {
                    user_id = jbResult.getLong("user_id");
                }
                if (!jbResult.isNull("session_key")) {
                    session_key = jbResult.getString("session_key");
                }
            }
            // A UserInfo is attached whenever the body parses, even when the server sent an error
            // code; its fields are null when "result" or its keys are missing.
            UserInfo ui = new UserInfo();
            ui.setUserId(user_id);
            ui.setSessionKey(session_key);
            resultEntity.setData(ui);

        } catch (JSONException e) {
            // A malformed body or a non-numeric user_id ends here with code -3, the standard
            // message for it, and no UserInfo.
            e.printStackTrace();
            resultEntity.setCode(-3);
            resultEntity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
            return resultEntity;
        }
        resultEntity.setCode(code);
        resultEntity.setMsg(errorMsg);

        return resultEntity;
    }


    @Override
    public String logTag() {
        return LoginTranscation.class.getSimpleName();
    }


    @Override
    public String getDevelopUrl() {
        return "https://dev.app.wan.evrovan.com/api/v1/login/passport";
    }


    @Override
    public String getBasicUrl() {
        return "https://api.app.wan.evrovan.com/api/v1/login/passport";
    }

}
