/*
 * Draggable floating icon that moves its own window. It takes its fixed size from the first
 * child's layout params. Touches are tracked in raw screen coordinates shifted by the status-bar
 * height, together with the press point inside the view. setParams and setListener must both be
 * called before the first drag or tap.
 */
package com.evrovan.gamecenter.sdk.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.listener.FloatMenuIconListener;

/**
 * 浮动菜单的小悬浮球：可拖动，点击时把自己的窗口位置交给监听器。
 */
public class FloatMenuIcon extends LinearLayout {

	private int viewWidth;
	private int viewHeight;
	/**
	 * 状态栏的高度，全屏时为0
	 */
	private int statusBarHeight;

	private WindowManager windowManager;

	private WindowManager.LayoutParams mParams;

	private FloatMenuIconListener mListener;

	/**
	 * 手指当前、按下时在屏幕上的坐标，以及按下时在悬浮球上的坐标
	 */
	private float xInScreen;
	private float yInScreen;
	private float xDownInScreen;
	private float yDownInScreen;
	private float xInView;
	private float yInView;

	public FloatMenuIcon(Context context, boolean isFullscreen) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(BaseActivity.getLayoutIdByName(context, "sogou_game_sdk_float_menu_icon"), this);
		View v = getChildAt(0);
		viewWidth = v.getLayoutParams().width;
		viewHeight = v.getLayoutParams().height;
		if (!isFullscreen) {
			// Subtracted from every raw Y below, so touch positions line up with the window
			// coordinates passed to updateViewPosition.
			statusBarHeight = getResources().getDimensionPixelSize(
					getResources().getIdentifier("status_bar_height", "dimen", "android"));
		}
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setListener(FloatMenuIconListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = xInScreen = event.getRawX();
			yDownInScreen = yInScreen = event.getRawY() - statusBarHeight;
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - statusBarHeight;
			// Keeps the finger on the same spot of the icon: pressed at (10,12) in the view,
			// finger at screen (200,312) with a 50 px bar gives window (190,250).
			updateViewPosition((int) (xInScreen - xInView), (int) (yInScreen - yInView));
			mListener.onMove();
			break;
		case MotionEvent.ACTION_UP:
			// 手指没有移动过才算点击
			if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
				mListener.onClick(mParams.x, mParams.y);
			}
			break;
		default:
			break;
		}
		// Consumes every event so the rest of the gesture keeps arriving here.
		return true;
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	public void updateViewPosition(int x, int y) {
		mParams.x = x;
		mParams.y = y;
		windowManager.updateViewLayout(this, mParams);
	}
}
