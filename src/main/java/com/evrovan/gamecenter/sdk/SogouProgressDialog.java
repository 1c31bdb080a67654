/*
 * Shows a progress screen while UserService logs in. actionLoginActivity stores the listener in a
 * static field and starts this activity. onCreate then passes that listener and mHandler to
 * UserService.login, and the handler updates the tip text until it is told to close.
 */
package com.evrovan.gamecenter.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.evrovan.gamecenter.sdk.listener.LoginCallbackListener;
import com.evrovan.gamecenter.sdk.service.UserService;

/**
 * 自动登录等待界面：显示登录进度，由 UserService 完成自动登录后关闭。
 */
public class SogouProgressDialog extends BaseActivity {

	/**
	 * Static because the listener cannot travel inside the Intent. A second actionLoginActivity
	 * call made before onCreate replaces the first listener.
	 */
	private static LoginCallbackListener mLoginCallbackListener;

	private TextView tips;

	/**
	 * UserService 从工作线程发消息：1 快速登录，2 普通账号登录，3 结束
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Built on the main looper, so setText and finish run on the UI thread whichever thread
		// sends the message.
		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored.
			switch (msg.what) {
			case 1:
				tips.setText(getStringIdByName(SogouProgressDialog.this, "sogou_game_sdk_loading_express_id"));
				break;
			case 2:
				tips.setText(getStringIdByName(SogouProgressDialog.this, "sogou_game_sdk_loading_main_id"));
				break;
			case 3:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByName("sogou_game_sdk_dialogview");
		tips = (TextView) findViewById(getResIdByName(this, "sogou_game_sdk_dialogview_text"));
		tips.setText(getStringIdByName(this, "sogou_game_sdk_loading_check"));
		// tips must already be assigned here, since the handler writes to it as soon as
		// UserService reports.
		UserService.getInstance().login(this, mLoginCallbackListener, mHandler);
	}

	public static void actionLoginActivity(Context ctx, LoginCallbackListener loginCallbackListener) {
		mLoginCallbackListener = loginCallbackListener;
		Intent intent = new Intent(ctx, SogouProgressDialog.class);
		ctx.startActivity(intent);
	}
}
