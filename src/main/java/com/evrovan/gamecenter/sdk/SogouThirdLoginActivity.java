/*
 * Runs a third-party account login inside an in-app WebView and reports the outcome to a
 * caller-supplied listener. The static login method stores the listener and provider, then starts
 * the activity. onCreate labels the header and asks the server for the provider's login page,
 * which loadData opens after clearing session cookies. When a page whose URL begins with the
 * callback prefix starts loading, a worker thread fetches it as JSON and posts uid and token to
 * the account server. That request's callback stores the user, notifies listeners and finishes;
 * errors at any stage finish the activity and report failure.
 */
package com.evrovan.gamecenter.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.bean.ThirdLoginInfo;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.ThirdLoginTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.ThirdUrlInfoTranscation;
import com.evrovan.gamecenter.sdk.listener.LoginCallbackListener;
import com.evrovan.gamecenter.sdk.listener.RefreshUserListener;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SogouThirdLoginActivity extends BaseActivity {


    /**
     * Prefix that marks the redirect back to the app; onPageStarted replaces it with the
     * development prefix in develop mode, so onPageFinished compares against whichever value the
     * last onPageStarted left.
     */
    String CALLBACK_URL = "https://api.app.example";

    private String TAG = "SogouThirdLoginActivity";

    /**
     * Static so the static login entry can hand the listener to the instance that startActivity
     * creates; it stays set after the activity finishes.
     */
    private static LoginCallbackListener mLoginCallbackListener; //登录回调
    /**
     * Written both by login and by onCreate from the intent extra; the account callback reads it
     * to build the user name.
     */
    private static String mProvider;

    private Dialog loadingDialog;
    private TextView loadingView;

    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewByName("sogou_game_sdk_login_third");
        // The intent must carry a "provider" extra, since the equals calls below dereference it.
        mProvider = getIntent().getStringExtra("provider");
        TextView headText = (TextView) findViewById(getResIdByName(this, "sogou_game_sdk_logo_text"));
        // Any other provider value leaves the header text as laid out.
        if (mProvider.equals("qq")) {
            headText.setText(getStringIdByName(this, "sogou_game_sdk_login_title_qq"));
        } else if (mProvider.equals("sina")) {
            headText.setText(getStringIdByName(this, "sogou_game_sdk_login_title_sina"));
        } else if (mProvider.equals("renren")) {
            headText.setText(getStringIdByName(this, "sogou_game_sdk_login_title_renren"));
        }
        loadingView = (TextView) findViewById(getResIdByName(this, "sogou_game_sdk_login_third_loading"));
        backButton = findViewById(getResIdByName(this, "sogou_game_sdk_back_img_button"));
        backButton.setOnClickListener(backImgOnClickListener); //后退按钮监听

        webView = (WebView) findViewById(getResIdByName(this, "sogou_game_sdk_login_third_webview"));
        // JavaScript is enabled, while form data and passwords are not saved and the cache is
        // bypassed, so each login page is fetched fresh.
        WebSettings setting = webView.getSettings();
        setting.setSupportZoom(false);
        setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        setting.setSaveFormData(false);
        setting.setJavaScriptEnabled(true); //设置是否支持JS等脚本
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setSavePassword(false);

        // webClient watches page starts to catch the callback redirect.
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient()); //设置WebChromeClient类

        loadingView.setVisibility(View.VISIBLE); //设置加载图标可见
        // The result arrives in thirdUrlCallback; the WebView loads nothing until that request
        // succeeds.
        new ThirdUrlInfoTranscation(SogouGamePlatform.getInstance().isDevelopMode(), thirdUrlCallback, mProvider).get(); //http请求得到开放相关登录的URL

        // Dismissed by the URL request's failure, by the WebView's first finished page or load
        // error, or by onDestroy.
        loadingDialog = createLoadingDiaLog(this, "加载中...");
        loadingDialog.show();
    }

    private HttpCallback thirdUrlCallback = new HttpCallback() {
        public void onSuccess(int statusCode, String responseString, Object obj) {
            super.onSuccess(statusCode, responseString, obj);
            // A null result leaves the dialog showing and no page loaded.
            if (obj != null) {
                ThirdLoginInfo third = (ThirdLoginInfo) obj;
                passportUrl = third.url;
                loadData();
            }
        }

        @Override
        public void onFailure(int statusCode, String responseString, Object obj) {
            super.onFailure(statusCode, responseString, obj);
            // Failure here only dismisses the dialog; the activity stays open and the login
            // listener is not told.
            if (loadingDialog != null) {
                dismissDialog(loadingDialog);
            }
        }
    };


    /**
     * Set by thirdUrlCallback just before loadData reads it.
     */
    private String passportUrl;

    private void loadData() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        // Session cookies are cleared before loading, so a session cookie left from an earlier
        // login is not sent.
        CookieManager.getInstance().removeSessionCookie(); //清除会话Cookie
        webView.loadUrl(passportUrl);
    }

    /**
     * Http请求
     *
     * @param url
     */
    private void requestData(String url) {
        // Runs on the ThirdLoginToken thread, so the blocking GET stays off the UI thread and UI
        // work is posted back with runOnUiThread. A non-null "error" object leads to loginFail
        // with its message, empty if absent; otherwise a non-null "result" yields uid and token,
        // each empty if missing. A body with neither key does nothing and the activity stays open.
        HttpGet getMethod = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(getMethod);
            int resCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "resCode = " + resCode);
            String htmlResponse = EntityUtils.toString(response.getEntity(), "utf-8");

            JSONObject jsonObj = new JSONObject(htmlResponse);
            if (!jsonObj.isNull("error")) {
                JSONObject jerror = jsonObj.getJSONObject("error");
                String msg = "";
                if (!jerror.isNull("message")) {
                    msg = jerror.getString("message");
                }

                Log.d("devlog", "error," + htmlResponse);
                // Toast 需要在主线程显示
                final String failMsg = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginFail(failMsg);
                    }
                });
            } else {
                String userId = "";
                String token = "";
                if (!jsonObj.isNull("result")) {
                    JSONObject result = jsonObj.getJSONObject("result");
                    if (!result.isNull("uid")) {
                        userId = result.getString("uid");
                    }
                    if (!result.isNull("token")) {
                        token = result.getString("token");
                    }
                    // Called from the worker thread; it only starts the account request.
                    loginSucc(token, userId, mProvider);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginFail(e.toString());
                }
            });
        } finally {
            // The client is created per call, so its connection manager is shut down on every
            // path.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 登录失败
     */
    private void loginFail(String msg) {
        // The activity finishes before the listener hears of it, always with code -2 from this
        // method.
        Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
        finish();
        if (mLoginCallbackListener != null) {
            mLoginCallbackListener.loginFail(-2, msg);
        }
    }

    private void loginSucc(String accessToken, String uid, String provider) {
        Log.d(TAG, "login succ");
        // Kept so mHttpCallback can build the third-party user name after the account request
        // returns.
        loginUid = uid;
        String sourceId = GameUtil.getSourceId(this);
        new ThirdLoginTranscation(SogouGamePlatform.getInstance().isDevelopMode(), mHttpCallback, uid, accessToken, sourceId).post();
    }


    /**
     * 获取字段值
     *
     * @param url
     * @param name
     * @return
     */
    private String getFieldValue(String url, String name) {
        // Skips the name plus one separator character and reads up to the next ampersand or the
        // end. For "a=1&code=xyz&b=2" and "code", start is 4+4+1=9, end is 12, giving "xyz". If
        // the name is absent, indexOf gives -1 and start becomes name.length().
        int start = url.indexOf(name) + name.length() + 1;
        int end = url.indexOf("&", start);
        if (end == -1) {
            return url.substring(start);
        }

        return url.substring(start, end);
    }

    String loginUid;

    String token;

    /**
     * 账号登陆回调
     */
    private HttpCallback mHttpCallback = new HttpCallback() {

        public void onSuccess(int statusCode, String responseString, Object obj) {
            super.onSuccess(statusCode, responseString, obj);
            // obj is cast to UserInfo; its user name is set from loginUid and mProvider before the
            // platform stores it.
            SogouGamePlatform.getInstance().setUserInfo(((UserInfo) obj).setUser(GameUtil.getThridUserName(loginUid, mProvider)));
            RefreshUserListener mRefreshUserListener = SogouGamePlatform.getInstance().getRefreshUserListener();
            if (mRefreshUserListener != null) {
                mRefreshUserListener.refresh((UserInfo) obj);
            }
            // The refresh listener is told first, then the activity finishes, then the login
            // listener gets code 0.
            SogouThirdLoginActivity.this.finish();
            if (mLoginCallbackListener != null) {
                mLoginCallbackListener.loginSuccess(0, (UserInfo) obj);
                Logger.d(TAG, "Third login ok, Begin login to Server!");
            }
        }

        public void onFailure(int statusCode, String responseString, Object obj) {
            super.onFailure(statusCode, responseString, obj);
            SogouThirdLoginActivity.this.finish();
            Logger.d(TAG, "http call back failure+" + statusCode + " " + responseString + " " + obj);
            if (mLoginCallbackListener != null) {
                // Passes the HTTP status code and response body through unchanged.
                mLoginCallbackListener.loginFail(statusCode, responseString);
            }
        }
    };

    /**
     * Sets the shared listener and provider before starting the activity, so a second call before
     * the first login ends replaces the listener both would report to.
     */
    public static void login(Context ctx, String provider, LoginCallbackListener loginCallbackListener) {
        mLoginCallbackListener = loginCallbackListener;
        mProvider = provider;
        Intent intent = new Intent(ctx, SogouThirdLoginActivity.class);
        intent.putExtra("provider", provider);
        ctx.startActivity(intent);
    }

    /**
     * 自定义WebViewClient
     */
    private WebViewClient webClient = new WebViewClient() {

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error on any page dismisses the dialog and fails the whole login.
            if (loadingDialog != null) {
                dismissDialog(loadingDialog);
            }
            Log.d("devlog", "onReceivedError," + description + " " + failingUrl + " errorCode:" + errorCode);
            loginFail(description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (SogouGamePlatform.getInstance().isDevelopMode()) {
                CALLBACK_URL = "https://dev.app.example";
            }
            // A matching URL is fetched on a new thread and the WebView stops loading, so the
            // redirect page itself is not shown.
            if (!TextUtils.isEmpty(url) && url.startsWith(CALLBACK_URL)) {
                Log.d(TAG, "onPageStarted :" + url);
                ThirdRunnable thRunnable = new ThirdRunnable(url);
                Thread thread = new Thread(thRunnable, "ThirdLoginToken");
                thread.start();
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first finished page of any kind removes the dialog; loadingView is hidden after
            // every page.
            if (loadingDialog != null) {
                dismissDialog(loadingDialog);
            }

            if (!TextUtils.isEmpty(url) && url.startsWith(CALLBACK_URL)) {
                Log.i("", "sdsds");
            }
            loadingView.setVisibility(View.GONE);
        }

    };

    /**
     * Carries the callback URL to requestData on a worker thread.
     */
    private class ThirdRunnable implements Runnable {
        private String url;

        public ThirdRunnable(String url) {
            this.url = url;
        }

        public void run() {
            requestData(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            dismissDialog(loadingDialog);
            // Nulling it makes later null checks in the callbacks skip the dialog.
            loadingDialog = null;
        }
    }
}
