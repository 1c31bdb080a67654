package com.qihoopay.insdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

/**
 * Stand-in for the 360 SDK's screens (the SDK is not rebuilt), chosen by the intent's
 * function_code: login (1) and switch account (14) answer the typed name as the authorization
 * code, pay (2) always answers unpaid, quit (9) answers the pressed button.
 */
public class ContainerActivity extends Activity {

	public static IDispatcherCallback callback;
	private LinearLayout screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle in = getIntent().getExtras();
		screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		screen.addView(title);
		switch (in.getInt("function_code")) {
		case 1:
		case 14:
			title.setText(in.getInt("function_code") == 1 ? "360账号登录" : "切换账号");
			final EditText name = new EditText(this);
			screen.addView(name);
			button("登录", v -> answer("{\"errno\":0,\"data\":{\"code\":" + JSONObject.quote(name.getText().toString()) + "}}"));
			button("取消", v -> answer("{\"errno\":-1,\"errmsg\":\"用户取消\"}"));
			break;
		case 2:
			title.setText(in.getString("product_name") + " " + in.getString("amount") + "分 (" + in.getString("app_ext_1")
					+ ")\n" + in.getString("app_user_name"));
			button("支付", v -> answer("{\"error_code\":1}"));
			button("取消", v -> answer("{\"error_code\":-1}"));
			break;
		case 9:
			title.setText("退出游戏？");
			button("继续游戏", v -> answer("{\"which\":0,\"label\":\"继续游戏\"}"));
			button("退出游戏", v -> answer("{\"which\":1,\"label\":\"退出游戏\"}"));
			break;
		}
		setContentView(screen);
	}

	private void button(String label, View.OnClickListener click) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(click);
		screen.addView(button);
	}

	/** Closes the screen and hands data to the caller's callback. */
	public void answer(String data) {
		finish();
		callback.onFinished(data);
	}
}
