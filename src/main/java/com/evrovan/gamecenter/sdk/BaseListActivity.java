/*
 * Gives list screens the same window setup and name-based resource lookups as BaseActivity. Each
 * static helper simply delegates to that class, because a ListActivity cannot also extend it.
 */
package com.evrovan.gamecenter.sdk;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 列表界面基类（ListActivity），资源查找和加载框交给 BaseActivity。
 */
public class BaseListActivity extends ListActivity {

	protected View backButton;

	protected View.OnClickListener backImgOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same rule as in BaseActivity: this must come before any setContentView in a subclass.
		BaseActivity.initWindow(this);
	}

	public static int getResIdByName(Context ctx, String name) {
		return BaseActivity.getResIdByName(ctx, name);
	}

	public static int getStringIdByName(Context ctx, String name) {
		return BaseActivity.getStringIdByName(ctx, name);
	}

	public void setContentViewByName(String layout) {
		// The layout is looked up by name in the host package, so a missing name makes
		// setContentView fail.
		setContentView(BaseActivity.getLayoutIdByName(this, layout));
	}

	public static Dialog createLoadingDiaLog(Context ctx, String msg) {
		return BaseActivity.createLoadingDiaLog(ctx, msg);
	}

	public static void dismissDialog(Dialog dialog) {
		BaseActivity.dismissDialog(dialog);
	}
}
