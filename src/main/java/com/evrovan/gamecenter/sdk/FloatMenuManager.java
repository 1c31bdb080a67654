/*
 * Runs a floating icon and a pop-out menu bar as overlay windows through WindowManager, using one
 * instance obtained from getInstance. show() builds and adds the icon, then builds the bar, adds
 * it and removes it again, so the bar starts hidden. Icon callbacks drive the rest: onClick
 * toggles the bar and places it beside the icon, and onMove hides it. isIconShow and isBarShow
 * track whether each view is attached, so removeView only runs for attached views. show() must run
 * before any callback, because onClick reads both views and the screen width.
 */
package com.evrovan.gamecenter.sdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;

import com.evrovan.gamecenter.sdk.listener.FloatMenuIconListener;
import com.evrovan.gamecenter.sdk.views.FloatMenuBar;
import com.evrovan.gamecenter.sdk.views.FloatMenuIcon;

public class FloatMenuManager implements FloatMenuIconListener{
	
	private static final String TAG = "FloatMenuManager";
	int screenWidth;
	int screenHeight;
	private Context mContext;
	private FloatMenuIcon mFloatMenuIcon;
	private LayoutParams floatMenuIconParams;
	private WindowManager mWindowManager;
	private FloatMenuBar mFloatMenuBar;
	private LayoutParams floatMenuBarParams;
	boolean isFullscreen;
	boolean isShow;
	private boolean isIconShow;
	private boolean isBarShow;
	boolean isExpressUser;
	
	/**
	 * The holder class is loaded only on the first getInstance call, and class loading makes that
	 * single creation thread-safe without locks.
	 */
	private static class FloatMenuManagerHolder {

		private static FloatMenuManager mFloatMenuManager = new FloatMenuManager();
	}

	private FloatMenuManager() {
		
	}
	
	public static FloatMenuManager getInstance(){
		return FloatMenuManagerHolder.mFloatMenuManager;
	}
	
	/**
	 * The icon and its params are built once and reused afterwards. The starting x is sw - 10, so
	 * on a 1080-pixel-wide screen the icon is placed at x 1070, y 10.
	 */
	private void createMenuIcon(){

		int sw = mWindowManager.getDefaultDisplay().getWidth();
		int sh = mWindowManager.getDefaultDisplay().getHeight();
		if(mFloatMenuIcon == null){
			mFloatMenuIcon = new FloatMenuIcon(mContext, isFullscreen);
			mFloatMenuIcon.setListener(this);
			if (floatMenuIconParams == null) {
				floatMenuIconParams = new LayoutParams();
				// TYPE_PHONE makes this a system overlay window, which requires the overlay-window
				// permission. NOT_FOCUSABLE leaves key input with the app underneath, and
				// NOT_TOUCH_MODAL lets touches outside the icon pass through.
				floatMenuIconParams.type = LayoutParams.TYPE_PHONE;
				floatMenuIconParams.format = PixelFormat.RGBA_8888;
				floatMenuIconParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				// With LEFT|TOP gravity, x and y are offsets from the top-left corner of the
				// screen.
				floatMenuIconParams.gravity = Gravity.LEFT | Gravity.TOP;
				floatMenuIconParams.width = mFloatMenuIcon.getViewWidth();
				floatMenuIconParams.height = mFloatMenuIcon.getViewHeight();
				floatMenuIconParams.x = sw - 10;
				floatMenuIconParams.y = 10;
			}
			mFloatMenuIcon.setParams(floatMenuIconParams);
		}
		
	}
	
	private void showMenuIcon(){
		// addView has no guard of its own, and adding a view that is already attached makes
		// WindowManager throw. Callers reach this only through show(), which checks isShow first.
		mWindowManager.addView(mFloatMenuIcon, floatMenuIconParams);
		isIconShow = true;
	}
	
	private void hideMenuIcon(){
		if(isIconShow){
			mWindowManager.removeView(mFloatMenuIcon);
			isIconShow = false;
		}
	}
	
	private void createMenuBar(boolean isExpressUser){
		int sw = mWindowManager.getDefaultDisplay().getWidth();
		int sh = mWindowManager.getDefaultDisplay().getHeight();
		// The bar is rebuilt when the express-user flag changes. floatMenuBarParams is kept, so
		// the position from the first build is reused. That first position centres the bar: with a
		// 1080 screen width and a 400-pixel bar, x is 540 - 200 = 340.
		if(mFloatMenuBar == null || isExpressUser != this.isExpressUser)
		{
			mFloatMenuBar = new FloatMenuBar(mContext,isFullscreen);
			this.isExpressUser = isExpressUser;
			if(floatMenuBarParams == null){
				floatMenuBarParams = new LayoutParams();
				floatMenuBarParams.x = sw/2 - mFloatMenuBar.getViewWidth()/2;
				floatMenuBarParams.y = sh/2 - mFloatMenuBar.getViewHeight()/2;
				floatMenuBarParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				floatMenuBarParams.type = LayoutParams.TYPE_PHONE;
				floatMenuBarParams.format = PixelFormat.RGBA_8888;
				floatMenuBarParams.gravity = Gravity.LEFT | Gravity.TOP;
				floatMenuBarParams.width = mFloatMenuBar.getViewWidth();
				floatMenuBarParams.height = mFloatMenuBar.getViewHeight();

			}
			mFloatMenuBar.setParams(floatMenuBarParams);
		}
	}
	
	private void showMenuBar(){
		Log.d("FloatMenuManager", "showMenuBar");
		mWindowManager.addView(mFloatMenuBar, floatMenuBarParams);
		mFloatMenuBar.setAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left));
		isBarShow = true;
	}
	
	private void hideMenuBar(){
		if(isBarShow){
			mWindowManager.removeView(mFloatMenuBar);
			mFloatMenuBar.setAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
			isBarShow = false;
		}
				
	}
	
	/**
	 * A non-null floatMenuBarParams implies mFloatMenuBar exists, because both are assigned in the
	 * same block of createMenuBar.
	 */
	private void updateMenuBarPosition(int x, int y){
		if(floatMenuBarParams != null){
			mFloatMenuBar.updateViewPosition(x, y);
		}
	}
	
	private void updateMenuIconPosition(int x, int y){
		if(floatMenuIconParams != null){
			mFloatMenuIcon.updateViewPosition(x, y);
		}
	}
	
	@Override
	public void onClick(float x, float y) {
		Log.d(TAG, "onClick..x:"+x+" y:"+y+" isBarShow:"+isBarShow);
		Log.d(TAG, "FloatMenuBar Width:"+mFloatMenuBar.getWidth()+" Height:"+mFloatMenuBar.getHeight());
		Log.d(TAG, "FloatMenuIcon Width:"+mFloatMenuIcon.getWidth()+" Height:"+mFloatMenuIcon.getHeight()+" screenWidth:"+screenWidth);
		if(!isBarShow){
			showMenuBar();
			// the bar was just added and is not laid out yet, so its width is measured here
			mFloatMenuBar.measure(0, 0);
			if(x > screenWidth/2){
				updateMenuBarPosition((int)x - mFloatMenuBar.getMeasuredWidth(), (int)y+5);
				Log.d(TAG, "Menu icon on the left");
			}else{
				updateMenuBarPosition((int)x + mFloatMenuIcon.getWidth(), (int)y+5);
				Log.d(TAG, "Menu icon on the right");
				// how far the opened bar would run past the right screen edge
				int overflow = (int) (mFloatMenuBar.getMeasuredWidth()+x+mFloatMenuIcon.getWidth()-screenWidth);
				Log.d(TAG, "Menu icon on the right i:"+overflow);
				if(overflow > 0){
					updateMenuIconPosition((int)x-overflow-5, (int)y);
					updateMenuBarPosition((int)x-overflow-5+mFloatMenuIcon.getWidth(), (int)y+5);
				}
			}

		}else{
			hideMenuBar();
		}
	}

	@Override
	public void onMove() {
		hideMenuBar();
	}

	
	/**
	 * The context and fullscreen flag are stored on every call, but the views are only built and
	 * attached while isShow is false. A repeat call while shown does nothing else, and the screen
	 * size is captured only at that point.
	 */
	public void show(Context context, boolean isFullscreen, boolean isExpressUser) {

		this.mContext = context;
		this.isFullscreen = isFullscreen;
		if (!isShow) {
			// The WindowManager is fetched once, from the first context passed in, and then
			// cached.
			if (mWindowManager == null) {
				mWindowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
			}
			screenWidth = mWindowManager.getDefaultDisplay().getWidth();
			screenHeight= mWindowManager.getDefaultDisplay().getHeight();
			createMenuIcon();
			showMenuIcon();
			createMenuBar(isExpressUser);
			showMenuBar();
			hideMenuBar();
			isShow = true;
		}
	}


	/**
	 * A null mContext means show() never ran, so there are no views to remove. The flag checks
	 * inside the hide methods make repeated calls no-ops. A later show() reattaches the existing
	 * icon rather than building a new one.
	 */
	public void hide() {
		if (mContext != null) {
			hideMenuIcon();
			hideMenuBar();
		}

		isShow = false;
	}
}
