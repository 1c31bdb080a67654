/*
 * A floating menu panel whose layout depends on whether the current platform user is an express
 * user, with buttons that issue a PvTranscation and then show a toast, open feedback or start
 * account completion. The owner adds it to a window and passes the window parameters through
 * setParams. Positioning then goes through updateViewPosition, which writes x and y into those
 * parameters and asks the WindowManager to relayout. setParams must therefore be called before any
 * position update.
 */
package com.evrovan.gamecenter.sdk.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;

import java.lang.reflect.Field;
import java.util.List;

public class FloatMenuBar extends LinearLayout {

	private static final String TAG = "FloatMenuView";

	/**
	 * 可是区域的宽高
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * 状态栏的高度
	 */
	private int statusBarHeight;

	/**
	 * 用于更新小悬浮球的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮球的参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;

	/**
	 * 记录手指按下时在小悬浮球的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在小悬浮球的View上的纵坐标的值
	 */
	private float yInView;

	private boolean isFullscreen;

	/**
	 * Kept so the click listeners can show toasts and pass a context to the platform calls.
	 */
	private Context mContext;

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}
	
	public FloatMenuBar(Context context, List<String> config, boolean isFullscreen) {
		super(context);
	}
	
	//type: right, left
	public static final int MENU_RIGHT_TYPE = 1;
	public static final int MENU_LEFT_TYPE = 2;
	
	/**
	 * 小悬浮球所在的布局
	 * 
	 * @param context
	 */
	public FloatMenuBar(Context context, boolean isFullscreen) {
		super(context);
		mContext = context;
		this.isFullscreen = isFullscreen;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Express users get a layout with a third, perfect-account button. The other layout only
		// wires the forum and customer-service buttons.
		View v = null;
		if(SogouGamePlatform.getInstance().getUserInfo().isExpressUser()){
			v = LayoutInflater.from(context).inflate(BaseActivity.getLayoutIdByName(context, "sogou_game_sdk_float_menu"), this);
			v = v.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_menu_bg"));
			// The background view's size is forced to wrap content, so it shrinks to its buttons.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(lp);
			v.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_menu_forum")).setOnClickListener(mForum);
			v.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_menu_customer_service")).setOnClickListener(mCustomerService);
			v.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_menu_perfect_account")).setOnClickListener(mPerfectAccount);
		}else{
			v = LayoutInflater.from(context).inflate(BaseActivity.getLayoutIdByName(context, "sogou_game_sdk_float_menu2"), this);
			v = v.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_menu_bg"));
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(lp);
			v.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_menu_forum")).setOnClickListener(mForum);
			v.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_menu_customer_service")).setOnClickListener(mCustomerService);
		}
		
		// Both values read back the WRAP_CONTENT constant set just above, not measured pixel
		// sizes.
		viewWidth = v.getLayoutParams().width;
		viewHeight = v.getLayoutParams().height;
	}
	
	private View.OnClickListener mForum = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(mContext, "论坛开发中...", Toast.LENGTH_LONG).show();
			// Each button sends a PvTranscation with group "xfcd" and its own key before acting.
			// Here the key is "xfcd_lt", and the only other action is the toast.
			new PvTranscation(null, mContext, "xfcd", "xfcd_lt").get();
		}
	};
	
	private View.OnClickListener mCustomerService = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new PvTranscation(null, mContext, "xfcd", "xfcd_kf").get();
			SogouGamePlatform.getInstance().goFeedBack(mContext);
		}
	};
	
	private View.OnClickListener mPerfectAccount = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new PvTranscation(null, mContext, "xfcd", "xfcd_wszh").get();
			SogouGamePlatform.getInstance().perfectAccount(mContext, null);
		}
	};

	/**
	 * Returning true for every action makes this view consume the whole gesture, so touches on the
	 * panel do not fall through. The switch cases themselves do nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 消费所有触摸事件
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 将小悬浮球的参数传入，用于更新小悬浮球的位置。
	 * 
	 * @param params
	 *            小悬浮球的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 跟随手指更新悬浮球位置
	 */
	private void updateViewPosition() {
		// Subtracting the grab offset keeps the finger on the same spot of the view. For example,
		// a finger at screen x 300 that pressed 20 pixels into the view gives x 280.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}
	
	public void updateViewPosition(int x, int y) {
		mParams.x = x;
		mParams.y = y;
		windowManager.updateViewLayout(this, mParams);
	}


	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Zero means not yet resolved. If the lookup fails, the value stays 0 and is retried on
		// the next call.
		if (statusBarHeight == 0) {
			try {
				// Reads the resource id of the internal status bar height dimension by reflection,
				// then converts it to pixels with this view's resources.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
}
