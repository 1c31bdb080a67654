/*
 * Reports a login event. prepareRequestOther sends the game, session and user identifiers from the
 * platform singleton plus the source id given to the constructor, signed with an api_token over
 * the sorted "key=value" entries. parseData returns null, so no parsed entity comes back from this
 * reply.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;

import java.net.URLEncoder;
import java.util.SortedSet;
import java.util.TreeSet;

public class LoginRecordTrancation extends BaseHttpTransaction {

    /**
     * Sent as "source"; in the signed set it is appended as is, without the URL encoding applied
     * to the other three values.
     */
    private String sourceId;

    public LoginRecordTrancation(boolean isDevelopMode, HttpCallback responseCallback, String sourceId) {
        super(isDevelopMode, responseCallback);
        this.sourceId = sourceId;
    }


    @Override
    public void prepareRequestOther() {
        setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid + "");
        setParam("sid", SogouGamePlatform.getInstance().getSid() + "");
        // The user id is joined with "", so a null id would go out as the text "null" rather than
        // throwing.
        setParam("user_id", SogouGamePlatform.getInstance().getUserInfo().getUserId() + "");
        setParam("source", sourceId);

        // The sorted order here is gid, sid, source, user_id.
        SortedSet<String> allParams = new TreeSet<String>();
        try {
            allParams.add("gid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getAppInfo().gid + "", "utf-8"));
            allParams.add("sid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getSid() + "", "utf-8"));
            allParams.add("user_id=" + URLEncoder.encode(SogouGamePlatform.getInstance().getUserInfo().getUserId() + "", "utf-8"));
            allParams.add("source=" + sourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setParam("api_token", GameUtil.getSig(allParams));
    }

    @Override
    public ResponseEntity parseData(String responseContent) {
        return null;
    }


    @Override
    public String logTag() {
        return LoginRecordTrancation.class.getSimpleName();
    }


    @Override
    public String getDevelopUrl() {
        return "https://dev.app.wan.evrovan.com/api/v1/login/record";
    }


    @Override
    public String getBasicUrl() {
        return "https://api.app.wan.evrovan.com/api/v1/login/record";
    }

}
