/*
 * Inflates the switch-account layout into itself and records the button's layout-param size. The
 * size is kept in static fields, so each new instance overwrites it and readers see the values
 * from the most recent construction. The window params are only stored through setParams.
 */
package com.evrovan.gamecenter.sdk.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evrovan.gamecenter.sdk.BaseActivity;

/**
 * 切换账号的小悬浮窗，内含按钮 sogou_game_sdk_float_switch。
 */
public class FloatSwitchView extends LinearLayout {

	/**
	 * 悬浮窗的宽高，构造后由 SwitchUserFloatManager 读取
	 */
	public static int viewWidth;
	public static int viewHeight;

	private WindowManager.LayoutParams mParams;

	public FloatSwitchView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(BaseActivity.getLayoutIdByName(context, "sogou_game_sdk_float_switch"), this);
		View v = findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_switch"));
		viewWidth = v.getLayoutParams().width;
		viewHeight = v.getLayoutParams().height;
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}
}
