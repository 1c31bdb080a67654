/*
 * Base game activity built on Cocos2dxActivity. It loads the native game library, registers itself
 * with ChannelUtil, holds a full wake lock while resumed, and asks before quitting when the back
 * key is pressed. Native code is called on the GL thread: endDirectorJNI when finishing and
 * backToCoverJNI after a logout. Activity results go to the channel helpers that exist, and
 * onDestroy cleans up the channels and ends the process.
 */
package com.cyrinix.g1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.cyrinix.g1.channel.BaoRuanUtil;
import com.cyrinix.g1.channel.ChannelUtil;
import com.cyrinix.g1.channel.WanKeUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class g1 extends Cocos2dxActivity {
	static{
        //先加载 libgame.so
        System.loadLibrary("game");
    }
	
	PowerManager powerManager = null;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen stays on
     * only while the game is in front.
     */
    PowerManager.WakeLock wakeLock = null;
    
    /**
     * Returns true so that dispatchKeyEvent consumes the back press. The positive button, labelled
     * no, only dismisses; the negative one, labelled yes, finishes the activity. Subclasses may
     * replace this.
     */
    public boolean askQuit(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(g1.this);
    	builder.setTitle("提示")
    				.setMessage("是否确定退出游戏？")
    				.setCancelable(false)
    				.setPositiveButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
    				.setNegativeButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							g1.this.finish();
						}
					})
					.show();
    	return true;
    }
    
    public void backToCover(){
    	// The Handler uses the calling thread's looper. After 1000 ms it queues backToCoverJNI on
    	// the GL thread.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				g1.this.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						backToCoverJNI();
					}
				});
			}
		}, 1000);
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			 // Only the first down event of a press calls askQuit; repeats and the up event go on
			 // to super.
			 if (event.getRepeatCount() == 0 && askQuit()) {
				 return true;
			 }
		}
		return super.dispatchKeyEvent(event);
	}
	
	 public void endDirector(){
		 runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					endDirectorJNI();
				}
			});
	 }
	 
	
	@Override
	public void finish() {
		// Queues endDirectorJNI on the GL thread before the normal finish.
		endDirector();
		super.finish();
	}

	
    public static native void endDirectorJNI();
	
    public static native void backToCoverJNI();
	
    /**
     * Static, set once per onCreate from the Wi-Fi connection info and returned by getMac.
     */
    static String macAddress=null;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Each helper is called only if its singleton was created, so results reach only channels
    	// that were used.
    	if (BaoRuanUtil.util != null) {
    		BaoRuanUtil.sharedUtil().onActivityResult(requestCode, resultCode, data);
		}
    	if (WanKeUtil.util!=null)
    	{
    		WanKeUtil.sharedUtil().onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Sets the activity before any channel helper reads ChannelUtil.activity, such as the
    	// android91 subclass's init right after super.onCreate.
    	ChannelUtil.setActivity(this);
    	WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = wifi.getConnectionInfo();
    	macAddress = info.getMacAddress();
    	powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
    	wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "==KeepScreenOn==");
    	
    	
    }

    static String getMac(){
    	return macAddress;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Channel cleanup runs after super.onDestroy, and System.exit then ends the whole process.
    	ChannelUtil.onDestroy();
    	System.exit(0);
    }
    
    @Override
   	protected void onPause() {
    	super.onPause();
    	wakeLock.release();
    	
    }

    @Override
    protected void onResume() {
      super.onResume();
      wakeLock.acquire();
     }
     
    
}
