/*
 * Base for the SDK's screens. On creation each screen loses its title bar and has its orientation
 * forced from the shared static orientationType. Resources are found by name with getIdentifier
 * against the host package, not through generated R fields. The static lookups are also used by
 * BaseListActivity and by fragments, and createLoadingDiaLog and dismissDialog build and close the
 * shared loading dialog.
 */
package com.evrovan.gamecenter.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * SDK界面基类：按名字查找资源（资源在游戏APK里），统一屏幕方向、去掉标题栏，提供加载框和返回按钮。
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 1 竖屏，其它值横屏（见 SogouGamePlatform.setOrientation）
	 */
	public static int orientationType;

	/**
	 * This class never reads it.
	 */
	protected View backButton;

	/**
	 * Finishes whichever activity owns this instance, so it can be attached to any back view.
	 */
	protected View.OnClickListener backImgOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run here, ahead of any setContentView in a subclass, because
		// requestWindowFeature throws once content has been added.
		initWindow(this);
	}

	/**
	 * Drops the title bar and applies orientationType; runs before the content view is set.
	 */
	static void initWindow(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static boolean isLandscape() {
		// Any value other than 1 means landscape, including the default 0 when nothing has set
		// orientationType.
		return orientationType != 1;
	}

	public static int getResIdByName(Context ctx, String type, String name) {
		// getIdentifier returns 0 when nothing matches, so a misspelt name does not fail here; it
		// fails later, where the id 0 is used to inflate a layout or find a view.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/**
	 * Shorthand for view ids, which most lookups in the SDK use.
	 */
	public static int getResIdByName(Context ctx, String name) {
		return getResIdByName(ctx, "id", name);
	}

	public static int getStringIdByName(Context ctx, String name) {
		return getResIdByName(ctx, "string", name);
	}

	public static int getDrawbleIdByName(Context ctx, String name) {
		return getResIdByName(ctx, "drawable", name);
	}

	public static int getLayoutIdByName(Context ctx, String name) {
		return getResIdByName(ctx, "layout", name);
	}

	public static int getStyleIdByName(Context ctx, String name) {
		return getResIdByName(ctx, "style", name);
	}

	public static int getColorIdByName(Context ctx, String name) {
		return getResIdByName(ctx, "color", name);
	}

	public void setContentViewByName(String layout) {
		setContentView(getLayoutIdByName(this, layout));
	}

	public String getStringByRes(String name) {
		return getString(getStringIdByName(this, name));
	}

	/**
	 * 加载中对话框，msg 为提示文字
	 */
	public static Dialog createLoadingDiaLog(Context ctx, String msg) {
		// The style and the layout are both taken from the host package. The dialog is returned
		// without being shown, so the caller shows it and later passes it to dismissDialog.
		Dialog dialog = new Dialog(ctx, getStyleIdByName(ctx, "sogou_game_sdk_loading_FullHeightDialog"));
		dialog.setContentView(getLayoutIdByName(ctx, "sogou_game_sdk_dialogview"));
		((TextView) dialog.findViewById(getResIdByName(ctx, "sogou_game_sdk_dialogview_text"))).setText(msg);
		return dialog;
	}

	public static void dismissDialog(Dialog dialog) {
		// Accepts null or a dialog that is already closed, so callers can call it without checking
		// first.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
