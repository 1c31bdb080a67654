/*
 * Singleton bridge between native game code and the NdCommplatform SDK. The static *JNI methods
 * are the entry points from native code, and login and user-center results go back to native code
 * on the GL thread as an AsObject string. init covers the screen with a black view and checks the
 * network, then init91 registers the app and shows the toolbar; the init listener restores the
 * game view and reports back. Before each SDK screen opens, ignorResumeOnce tells the activity to
 * skip the pause page on its next resume.
 */
package com.cyrinix.g1.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.cyrinix.g1.android91.g1;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.gc.widget.NdToolBar;

import java.util.UUID;

public class ChannelAndroid91Util extends ChannelUtil {

	/**
	 * Set by init and nulled by its own onComplete, so destroy releases it only if init never
	 * finished.
	 */
	OnInitCompleteListener mOnInitCompleteListener;
	private NdToolBar toolBar;
	/**
	 * Created on the first sharedUtil call and shared by every static entry point.
	 */
	private static ChannelAndroid91Util util = null;

	public static ChannelAndroid91Util sharedUtil() {
		if (util == null) {
			util = new ChannelAndroid91Util();
		}
		return util;
	}

	public static void openPanelJNI(int type) {
		sharedUtil().openPanel(type);
	}

	/**
	 * Login is asynchronous: showLogin moves to the UI thread, and the callback passes the Result
	 * to showLoginFinished, which delivers it to native code on the GL thread.
	 */
	public static void showLoginJNI() {
		sharedUtil().showLogin(new Callback() {

			@Override
			public void callback(AsObject obj) {
				sharedUtil().showLoginFinished(obj);
			}
		});
	}

	public static void enterUserCenterJNI() {
		sharedUtil().enterUserCenter(new Callback() {

			@Override
			public void callback(AsObject obj) {
				sharedUtil().enterUserCenterFinished(obj);
			}
		});

	}

	/**
	 * Runs on the calling thread. showPay reads only the payDescription key from the parsed Param.
	 */
	public static void showPayJNI(String payInfo) {
		Param param = new Param(payInfo);
		sharedUtil().showPay(param);
	}

	/**
	 * Called from the activity's onDestroy. toolBar is nulled so that a second call does not
	 * recycle it again.
	 */
	public void destroy() {
		if (mOnInitCompleteListener != null) {
			mOnInitCompleteListener.destroy();
		}

		if (toolBar != null) {
			toolBar.recycle();
			toolBar = null;
		}
	}

	/**
	 * ChannelUtil.activity must already be set, which the base activity's onCreate does. The
	 * listener is built before next() because init91 passes it to ndInit. Its onComplete ignores
	 * code and always passes null to callback.
	 */
	public void init(final Callback callback) {
		mOnInitCompleteListener = new OnInitCompleteListener() {

			@Override
			protected void onComplete(int code) {

				activity.resetContentView();
				mOnInitCompleteListener = null;
				activity.setCanOnResumeOrPause(true);

				callback.callback(null);
			}
		};

		// The black view covers the screen while the SDK starts; resetContentView in onComplete
		// puts the game view back.
		View view = new View(activity);
		view.setBackgroundColor(Color.BLACK);
		activity.setContentView(view);

		next();
	}

	/**
	 * Retries through the dialog: each retry press checks the network again and either calls
	 * init91 or shows a new dialog. Going offline sets setCanOnResumeOrPause(false), and only init
	 * completion sets it back to true.
	 */
	public void next() {
		if (isNetworkAvailable()) {
			init91();
		} else {
			activity.setCanOnResumeOrPause(false);
			// This dialog cannot be cancelled. It asks the user to check the network connection;
			// the exit button finishes the activity, and the retry button calls next().
			new AlertDialog.Builder(activity)
					.setMessage("请检查网络是否正确连接").setCancelable(false)
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					})
					.setNegativeButton("重试", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							next();
						}
					}).show();
		}
	}

	/**
	 * When a user is already logged in, it answers at once with uin, session and guestLogin false,
	 * and shows no UI. Otherwise the login screen decides: a cancel gives a Result built from an
	 * empty string, and a failure gives one built from an error message.
	 */
	public void show91Login(final Callback callback) {

		if (NdCommplatform.getInstance().isLogined()) {/** 判断用户是否已经登录过 */
			String loginUin = NdCommplatform.getInstance().getLoginUin(); /** 获取登录用户的uin */
			String sessionId = NdCommplatform.getInstance().getSessionId(); /** 获取用户登录的会话标识 */
			Result result = new Result();
			result.put("uin", loginUin);
			result.put("session", sessionId);
			result.put("guestLogin", false);
			callback.callback(result);

		} else/** 此时无用户登录，启动91登录界面 */
		{
			// Keeps the pause page from opening on the resume that follows the login screen.
			ignorResumeOnce();
			NdCommplatform.getInstance().ndLoginEx(activity,
					new NdMiscCallbackListener.OnLoginProcessListener() {

						@Override
						public void finishLoginProcess(int code) {
							String tip = "";
							logMsg("code = " + code);
							// For code 0 the login status decides: AccountLogin reports guestLogin
							// false and GuestLogin reports true.
							if (code == 0) {
								NdLoginStatus loginStatus = NdCommplatform
										.getInstance().ndGetLoginStatus();
								if (loginStatus == NdLoginStatus.AccountLogin) {
									tip = "账号登录成功";
									String loginUin = NdCommplatform
											.getInstance().getLoginUin();
									String sessionId = NdCommplatform
											.getInstance().getSessionId();
									Result result = new Result();
									result.put("uin", loginUin);
									result.put("session", sessionId);
									result.put("guestLogin", false);
									callback.callback(result);
								} else if (loginStatus == NdLoginStatus.GuestLogin) {
									tip = "游客登录成功";
									String loginUin = NdCommplatform
											.getInstance().getLoginUin();
									String sessionId = NdCommplatform
											.getInstance().getSessionId();
									Result result = new Result();
									result.put("uin", loginUin);
									result.put("session", sessionId);
									result.put("guestLogin", true);
									callback.callback(result);
								} else if (code == -12) {
									tip = "取消账号登录";
									callback.callback(new Result(""));
								} else {
									tip = "登录失败,错误代码:" + code;
									callback.callback(new Result("登陆失败"));
								}

							} else if (code == -12) { // -12: login cancelled
								callback.callback(new Result(""));
							} else {
								callback.callback(new Result("登陆失败"));
							}
							// tip is only logged. It stays empty on the branches outside code 0.
							logMsg("tip = " + tip);
						}
					});
		}
	}

	public void showLogin(final Callback callback) {

		// show91Login may open SDK UI, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				show91Login(callback);
			}
		});
	}

	/**
	 * Implemented in native code and reached only through showLoginFinished on the GL thread.
	 */
	public static native void showLoginFinishedJNI(String info);

	public void showLoginFinished(final AsObject obj) {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				showLoginFinishedJNI(obj.toString());
			}
		});
	}

	public static native void enterUserCenterFinishedJNI(String info);

	public void enterUserCenterFinished(final AsObject obj) {

		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				enterUserCenterFinishedJNI(obj.toString());
			}
		});
	}

	/**
	 * Returns true as soon as any entry from getAllNetworkInfo is CONNECTED. It returns false when
	 * the service or the array is null, or when no entry is connected.
	 */
	public boolean isNetworkAvailable() {
		Context context = activity.getApplicationContext();

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void showPay(Param param) {
		// Each call makes a new random UUID as the order serial, so every pay request is a
		// separate order.
		final String cooOrderSerial = UUID.randomUUID().toString(); /** 商户生成的订单号 */
		int ret = 0;
		String payDescription = param.getString("payDescription");
		logMsg("payDescription = " + payDescription);
		ignorResumeOnce();
		NdCommplatform.getInstance().ndUniPayForCoin(cooOrderSerial, ret,
				payDescription, activity);

	}

	/**
	 * ndInit receives mOnInitCompleteListener, so init must set that field before this runs. The
	 * toolbar is created right after ndInit returns, without waiting for init to complete.
	 */
	public void init91() {
		NdAppInfo appinfo = new NdAppInfo();
		appinfo.setCtx(activity);

		appinfo.setAppId(AppId); /** 应用的ID */

		appinfo.setAppKey(
				AppKey); /** 应用的Key */

		NdCommplatform.getInstance().ndInit(activity, appinfo,
				mOnInitCompleteListener);

		NdCommplatform.getInstance().ndSetScreenOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Kept in toolBar so that destroy can recycle it.
		toolBar = NdToolBar.create(activity, 3);
		toolBar.show();

	}

	public void enterUserCenter(final Callback callback) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Called before the account screen opens, so returning from it skips the pause
				// page.
				ignorResumeOnce();
				NdCommplatform
						.getInstance()
						.ndEnterAccountManage(
								ChannelUtil.activity,
								new NdMiscCallbackListener.OnLoginProcessListener() {

									@Override
									public void finishLoginProcess(int code) {
										// The code is ignored, so native code always gets an empty
										// Result from the user center.
										Result result = new Result();
										callback.callback(result);
									}
								});
			}
		});

	}

	int AppId = 109761;
	String AppKey = "YOUR_APP_KEY";

	/**
	 * Types 0 and 3 both call ndEnterPlatform, 1 calls ndEnterAppBBS and 2 calls ndUserFeedback.
	 * Any other value is only logged.
	 */
	public void openPanel(int type) {
		logMsg("type = " + type);
		if (type == 0) {
			ignorResumeOnce();
			NdCommplatform.getInstance().ndEnterPlatform(0, activity);
		} else if (type == 1) {
			ignorResumeOnce();
			NdCommplatform.getInstance().ndEnterAppBBS(activity, 0);
		} else if (type == 2) {
			ignorResumeOnce();
			NdCommplatform.getInstance().ndUserFeedback(activity);
		}else if (type == 3) {
			ignorResumeOnce();
			NdCommplatform.getInstance().ndEnterPlatform(0, activity);
		}
	}
	
	/**
	 * Acts only when activity is the android91 g1 activity, so under the base activity it does
	 * nothing.
	 */
	public void ignorResumeOnce(){
		if (activity instanceof g1) {
			((g1)activity).ignorResumeOnce();
		}
	}
}
