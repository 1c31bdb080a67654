/*
 * Activity that shows the registration agreement page. It inflates its layout by resource name,
 * sets the title text, wires the back button to the inherited listener, and loads a fixed page
 * into a WebView.
 */
package com.evrovan.gamecenter.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class SogouAgreeActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resources are looked up by name at run time, so a renamed layout or id is not caught at
        // compile time. It only fails when this screen opens.
        setContentViewByName("sogou_game_sdk_agree");
        TextView moduleBackText = (TextView) findViewById(getResIdByName(SogouAgreeActivity.this, "sogou_game_sdk_logo_text"));
        moduleBackText.setText(getStringIdByName(SogouAgreeActivity.this, "sogou_game_sdk_reg_agree_protocol"));
        backButton = findViewById(getResIdByName(SogouAgreeActivity.this, "sogou_game_sdk_back_img_button"));
        backButton.setOnClickListener(backImgOnClickListener);

        webView = (WebView)(findViewById(getResIdByName(SogouAgreeActivity.this, "sogou_game_sdk_agree_webview")));
        webView.loadUrl("https://account.gamecenter.example/static/agreement.html");
    }

    /**
     * When ctx is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK on the intent for
     * startActivity to succeed.
     */
    public static void actionActivity(Context ctx) {
        Intent intent = new Intent(ctx, SogouAgreeActivity.class);
        ctx.startActivity(intent);
    }

}
