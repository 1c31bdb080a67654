/*
 * Singleton bridge between native game code and the DkPlatform SDK. init marks the game as online
 * and sets landscape orientation. The login, account and logout entry points post their SDK UI to
 * the activity's UI thread, and showPayJNI runs on the caller's thread. Login and payment results
 * go back to native code on the GL thread as AsObject strings. A logout listener installed after
 * login, or when the account manager opens, sends the game back to its cover screen.
 */
package com.cyrinix.g1.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener;
import com.cyrinix.g1.g1;

import java.util.UUID;

public class DuoKuUtil extends ChannelUtil {

	private static DuoKuUtil util = null;
	/**
	 * showPay replaces this on every call, so it holds only the most recent charge.
	 */
	private DkProCallbackListener.OnExitChargeCenterListener mOnExitChargeCenterListener;
	private ProgressDialog progressDialog;

    public static DuoKuUtil sharedUtil(){
    	if (util == null) {
			util = new DuoKuUtil();
		}
    	return util;
    }
    
    /**
     * Each showLoading call replaces progressDialog, so hideLoading cancels only the most recently
     * shown dialog.
     */
    protected void showLoading(){
    	progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
    }
    
    protected void showLoading(String msg){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
    /**
     * Does nothing when no dialog is held, and clears the field after cancelling.
     */
    protected void hideLoading() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
        
    /**
     * Releases SDK resources tied to the shared activity, so activity must still be set when this
     * runs.
     */
    public void destroy(){
    	DkPlatform.getInstance().dkReleaseResource(activity);
    }
    
	/**
	 * Uses the application context of the given act, not the shared activity field. Orientation is
	 * set only after init.
	 */
	public void init(Activity act){
		DkPlatformSettings settings = new DkPlatformSettings();
        //把游戏标记为联机游戏
        settings.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
        settings.setmAppid("YOUR_APP_ID");
        settings.setmAppkey("YOUR_APP_KEY");
		DkPlatform.getInstance().init(act.getApplicationContext(), settings);
		DkPlatform.getInstance().dkSetScreenOrientation(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
    public static void enterUserManagerJNI(String info){
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The listener is installed before dkAccountManager opens, so a logout from that
				// screen reaches backToCover.
				DkPlatform.getInstance().dkSetOnUserLogoutListener(new DkProCallbackListener.OnUserLogoutLister() {
					
					@Override
					public void onUserLogout() {
						// The listener unregisters itself, so backToCover runs once per
						// registration. The cast requires activity to be com.cyrinix.g1.g1.
						DkPlatform.getInstance().dkSetOnUserLogoutListener(null);
						((g1)activity).backToCover();
					}
				});
				DkPlatform.getInstance().dkAccountManager(activity);
			}
		});
    	
    }
    
    /**
     * dkLogin runs on the UI thread, and its result goes on to native code through
     * showLoginFinished.
     */
    public static void showLoginJNI(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sharedUtil().doLogin(new Callback() {
					
					@Override
					public void callback(AsObject obj) {
						sharedUtil().showLoginFinished(obj);
					}
				});
			}
		});
	}
	
	/**
	 * Runs on the calling thread. The payment result goes back through showPayFinished when the
	 * charge centre closes.
	 */
	public static void showPayJNI(String payInfo){
		Param param = new Param(payInfo);
		sharedUtil().showPay(new Callback() {
			
			@Override
			public void callback(AsObject obj) {
				sharedUtil().showPayFinished(obj);
			}
		}, param);
	}
	
	public static void logoutJNI(String info){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The dialog says logging out needs a game restart and asks whether to continue.
				// Only the button labelled yes, set as the negative button, calls dkLogout; the
				// positive button, labelled no, only dismisses.
				new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("注销用户需要游戏重启，是否继续？")
				.setCancelable(false)
				.setPositiveButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						
					}
				})
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						DkPlatform.getInstance().dkLogout(activity);
					}
				})
				.show();
			}
		});
	}

    
    /**
     * State 1021 with dkIsLogined true gives a Result with sessionId and uid. Every other outcome
     * passes a Result built from an empty string. A toast is shown only on success.
     */
    public void doLogin(final Callback callback){
		DkPlatform.getInstance().dkLogin(activity, new DkProCallbackListener.OnLoginProcessListener() {
			
			@Override
			public void onLoginProcess(int loginState) {
				switch(loginState){
				case 1021: // login succeeded
					if(DkPlatform.getInstance().dkIsLogined()){
						Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
						
						Result result = new Result();
						result.put("sessionId", DkPlatform.getInstance().dkGetSessionId());
						result.put("uid", DkPlatform.getInstance().dkGetLoginUid());
						callback.callback(result);
						// The same self-removing logout listener as in enterUserManagerJNI,
						// installed only after a successful login and after the callback has run.
						DkPlatform.getInstance().dkSetOnUserLogoutListener(new DkProCallbackListener.OnUserLogoutLister() {
							
							@Override
							public void onUserLogout() {
								DkPlatform.getInstance().dkSetOnUserLogoutListener(null);
								((g1)activity).backToCover();
							}
						});
					}else {
						
						callback.callback(new Result(""));
					}
				break;
				default:
					
					callback.callback(new Result(""));
				break;
				}
			}
		});
	}
	
	public static native void showLoginFinishedJNI(String info);
	
	public void showLoginFinished(final AsObject obj){
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				showLoginFinishedJNI(obj.toString());
			}
		});
	}
	
	public static native void showPayFinishedJNI(String info);
	
	public void showPayFinished(final AsObject obj){
		runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				showPayFinishedJNI(obj.toString());
				
			}
		});
	}
	
	/**
	 * serverneed comes from the serverneed2 key and money is read as an int. The other
	 * dkUniPayForCoin arguments are fixed literals.
	 */
	public void showPay(final Callback callback, Param param){
		String serverneed = param.getString("serverneed2");
		logMsg("serverneed = " + serverneed);
		
		int money = param.getInt("money");
		// Stripping the four dashes from a 36-character UUID leaves a 32-character hex order id.
		final String cooOrderSerial = UUID.randomUUID().toString().replace("-", ""); 
		// Leaving the charge centre reports the order and whether it was paid.
		mOnExitChargeCenterListener = new DkProCallbackListener.OnExitChargeCenterListener() {
			
			@Override
			public void onExitChargeCenter(boolean paid) {
				Result result = new Result();
				result.put("orderId", cooOrderSerial);
				result.put("paid", paid);
				callback.callback(result);
			}
		};
		DkPlatform.getInstance().dkUniPayForCoin(activity, 10, "元宝", cooOrderSerial, money, serverneed, mOnExitChargeCenterListener);
	}
}
