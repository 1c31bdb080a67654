/*
 * Connects native game code to an SDK for login, account switching, payment, quit and several
 * queries, all through one shared instance returned by sharedUtil. Native code calls the static
 * entry points, which set `state` (0 login, 1 switch, 2 pay) on the UI thread and then start the
 * SDK's ContainerActivity through Matrix with a function code in the extras. Login and switch
 * results go through parseAuthorizationCode, then a token request, then a user-info request, and
 * the outcome is passed back to native code on the GL thread. Payment first refreshes the token,
 * and onGotTokenInfo in state 2 then opens the pay screen. onCreate must supply the context before
 * any intent or toast is built, and destroy carries out the process kill that the quit callback
 * flags.
 */
package com.cyrinix.g1.channel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyrinix.g1.qihoo360.QihooPayInfo;
import com.cyrinix.g1.qihoo360.QihooUserInfo;
import com.cyrinix.g1.qihoo360.QihooUserInfoListener;
import com.cyrinix.g1.qihoo360.QihooUserInfoTask;
import com.cyrinix.g1.qihoo360.SdkAccountListener;
import com.cyrinix.g1.qihoo360.TokenInfo;
import com.cyrinix.g1.qihoo360.TokenInfoListener;
import com.cyrinix.g1.qihoo360.TokenInfoTask;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiHoo360Util extends ChannelUtil implements SdkAccountListener,
		TokenInfoListener, QihooUserInfoListener {
	/**
	 * Holds only the id and name copied from the last successful login or switch; getQihooPayInfo
	 * reads both.
	 */
	private QihooUserInfo usrInfo;
	protected static final String RESPONSE_TYPE_CODE = "code";
	private String qid = "000000000";
	private Context mContext;
	/**
	 * Holds the token from the last successful token request; doSdkPay reads its refresh token and
	 * getQihooPayInfo its access token.
	 */
	private TokenInfo mTokenInfo;

	private QihooUserInfoTask mUserInfoTask;
	private TokenInfoTask mTokenTask;

	/**
	 * 0 means login, 1 account switch, 2 pay; it is set just before the SDK call, and
	 * onGotTokenInfo and onGotUserInfo branch on it.
	 */
	private int state; // 标记回调状态

	public static final String TAG = "QiHoo360";
	/**
	 * Created lazily by sharedUtil; every static JNI entry point goes through it, so state, tokens
	 * and pay fields are shared across calls.
	 */
	private static QiHoo360Util util;
	/**
	 * Receives the login screen's JSON; a missing code becomes null and onGotAuthorizationCode
	 * then shows the failure toast.
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mLoginCallback, data is " + data);
			String authorizationCode = parseAuthorizationCode(data);
			onGotAuthorizationCode(authorizationCode);
		}
	};

	/**
	 * Handles the switch result the same way as login; only `state` = 1 makes onGotUserInfo signal
	 * a switch instead of reporting a login.
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mAccountSwitchCallback, data is " + data);
			String authorizationCode = parseAuthorizationCode(data);
			onGotAuthorizationCode(authorizationCode);
		}
	};

	/**
	 * error_code values 0, -1, -2 and 1 all set isPayOk; any other code, a missing key or
	 * unparsable data shows the format-error toast.
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mPayCallback, data is " + data);
			boolean isPayOk = false;
			try {
				JSONObject jsonRes = new JSONObject(data);
				int error_code = jsonRes.getInt("error_code");
				switch (error_code) {
				case 0:
					isPayOk = true;
					break;

				case -2:
					isPayOk = true;
					break;

				case -1:
					isPayOk = true;
					break;

				case 1:
					isPayOk = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (isPayOk == false) {
				Toast.makeText(mContext, "严重错误！！接口返回数据格式错误！！", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mRealNameRegisterCallback, data is " + data);
		}
	};

	/**
	 * Bound to the thread that constructs the singleton; destroy posts the process kill onto it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set by the quit callback and read only in destroy, which kills the process when it is true.
	 */
	private boolean mShouldGameKillProcessExit = false;

	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		private boolean mHaveShowedChooser = false;
		private int mTestIfTopChooserCount = 0;
		// Re-posts itself every 200 ms until canDoGameKillProcessExit returns true, then sets the
		// kill flag.
		private Runnable mTestIfTopChooser = new Runnable() {

			@Override
			public void run() {
				if (canDoGameKillProcessExit()) {
					doGameKillProcessExit();
				} else {
					mHandler.postDelayed(mTestIfTopChooser, 200);
				}
			}

		};

		// Returns true on the fourth call if the chooser was never seen (the count reaches 3 after
		// three false calls), or on the first call that finds the chooser gone after it was seen.
		// For example, chooser seen on call 2 and still on top on call 3 gives false, and a
		// different top package on call 4 gives true.
		private boolean canDoGameKillProcessExit() {

			ActivityManager am = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Asking for one task returns at most the top task, which is the only one inspected.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			String topPkgName = "";
			if (tasks != null) {
				ActivityManager.RunningTaskInfo task = tasks.get(0);
				if (task != null && task.topActivity != null) {
					topPkgName = task.topActivity.getPackageName();
				}
			}
			Log.d(TAG, "topPkgName = " + topPkgName);
			// A top activity from the "android" package is taken to mean the chooser is showing.
			boolean isCurrTopForChooser = "android".equals(topPkgName);
			Log.d(TAG, "isCurrTopChooser = " + isCurrTopForChooser);
			if (isCurrTopForChooser) {
				mHaveShowedChooser = true;
			}
			if (mTestIfTopChooserCount > 2 && mHaveShowedChooser == false) {
				return true;
			} else {
				mTestIfTopChooserCount++;
				Log.d(TAG, "mTestIfTopChooserCount = "
						+ mTestIfTopChooserCount);
				Log.d(TAG, "mHasShowChooser = " + mHaveShowedChooser);
				return mHaveShowedChooser && !isCurrTopForChooser;
			}
		}

		private void doGameKillProcessExit() {
			Log.d(TAG, "doGameKillProcessExit");
			mShouldGameKillProcessExit = true;
		}

		public void onFinished(String data) {
			Log.d(TAG, "mQuitCallback, data is " + data);
			try {
				JSONObject jsonRes = new JSONObject(data);
				// optInt falls back to -1 when "which" is missing, so a reply with no button still
				// reaches the default branch.
				int which = jsonRes.optInt("which", -1);
				String label = jsonRes.optString("label");
				Toast.makeText(mContext,
						"按钮标识：" + which + "，按钮描述:" + label, Toast.LENGTH_LONG)
						.show();
				// Button 0 keeps the game running. Any other button, including the -1 default when
				// "which" is absent, marks the process to be killed and finishes the game activity,
				// whose onDestroy runs destroy.
				switch (which) {
				case 0:
					break;
				default:
					doGameKillProcessExit();
					activity.finish();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private IDispatcherCallback mBindPhoneNumCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mBindPhoneNumCallback, data is " + data);
		}
	};

	/**
	 * Function code 12; runs without a UI callback activity via Matrix.execute and toasts whatever
	 * error_msg comes back, an empty string if absent.
	 */
	protected void doSdkSelfCheck() {
		Intent intent = getSelfCheckIntent();
		Matrix.execute(mContext, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo, self check result = ", data);

				try {
					JSONObject object = new JSONObject(data);
					Toast.makeText(mContext, object.optString("error_msg"),
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Function code 13; on error_code 0 it toasts ver_name and ver_code, which stay null and 0 if
	 * "content" is missing, and otherwise toasts error_msg.
	 */
	protected void doSdkProInfoQuery() {
		Intent intent = getProInfoQueryIntent();
		Matrix.execute(mContext, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo, self check result = ", data);

				try {
					String verName = null;
					int verCode = 0;
					JSONObject object = new JSONObject(data);
					int errorCode = object.optInt("error_code");
					if (errorCode == 0) {
						JSONObject contentObj = object.optJSONObject("content");
						if (contentObj != null) {
							verName = contentObj.optString("ver_name");
							verCode = contentObj.optInt("ver_code");
						}

						Toast.makeText(
								mContext,
								"version name: " + verName + ", version code: "
										+ verCode, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext,
								object.optString("error_msg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Function code 11. With error_code 0 it reads content.ret[0].status and maps 0, 1 and 2 to
	 * the three messages; any other status leaves alterMsg null, so no toast. A non-zero
	 * error_code toasts error_msg briefly, a JSON failure toasts the exception message, and empty
	 * data shows nothing.
	 */
	protected void doSdkAntiAddictionQuery(String qihooUserId,
			String access_token) {
		Intent intent = getAntiAddictionIntent(qihooUserId, access_token);
		Matrix.execute(mContext, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo,anti-addiction query result = ", data);
				String alterMsg = null;
				int duration = Toast.LENGTH_LONG;
				try {
					if (!TextUtils.isEmpty(data)) {
						JSONObject resObj = new JSONObject(data);
						int error_code = resObj.getInt("error_code");

						switch (error_code) {
						case 0:
							JSONObject jsonContentObj = resObj
									.getJSONObject("content");
							JSONArray jsonRetArr = jsonContentObj
									.getJSONArray("ret");
							Log.d(TAG, "ret data = " + jsonRetArr);
							JSONObject outerJObj = jsonRetArr.getJSONObject(0);
							int status = outerJObj.getInt("status");
							Log.d(TAG, "status = " + status);
							switch (status) {
							case 0:
								// 无记录
								alterMsg = "查询结果:无此用户数据";
								break;
							case 1:
								// 未成年
								alterMsg = "查询结果:未成年";
								break;
							case 2:
								// 已成年
								alterMsg = "查询结果:已成年";
								break;
							}
							break;

						default:
							alterMsg = resObj.getString("error_msg");
							duration = Toast.LENGTH_SHORT;
							break;
						}
					}

				} catch (JSONException e) {
					alterMsg = "查询出现异常";
					duration = Toast.LENGTH_LONG;
					e.printStackTrace();
				}

				if (alterMsg != null) {
					Toast.makeText(mContext, alterMsg, duration)
							.show();
				}
			}
		});
	}

	/**
	 * Uses invokeActivity because the SDK shows a screen; the result is only logged by
	 * mRealNameRegisterCallback.
	 */
	protected void doSdkRealNameRegister(boolean isLandScape,
			boolean isBgTransparent, String qihooUserId) {
		Intent intent = getRealNameRegisterIntent(isLandScape, isBgTransparent,
				qihooUserId);
		Matrix.invokeActivity(mContext, intent, mRealNameRegisterCallback);
	}

	/**
	 * `state` must already be 1 (changeUserRun sets it) so the user-info callback signals a
	 * switch.
	 */
	protected void doSdkSwitchAccount(boolean isLandScape, boolean isBgTransparent) {
		Intent intent = getSwitchAccountIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(mContext, intent, mAccountSwitchCallback);
	}

	/**
	 * Quit-dialog results go to mQuitCallback, which may flag the kill and finish the activity.
	 */
	public void doSdkQuit(boolean isLandScape) {
		Intent intent = getQuitIntent(isLandScape);
		Matrix.invokeActivity(mContext, intent, mQuitCallback);
	}

	/**
	 * `state` must already be 0 (showLogin sets it) so onGotUserInfo reports the uid to native
	 * code.
	 */
	protected void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
		Log.d(TAG, "=======doSdkLogin====");
		Intent intent = getLoginIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(mContext, intent, mLoginCallback);
	}

	protected void doSdkPay(boolean isLandScape, boolean isPortrait,
			boolean isBgTransparent) {
		// mTokenInfo must come from an earlier successful login, since its refresh token is read
		// here; request type 2 marks this as a refresh.
		mTokenTask = TokenInfoTask.newInstance();
		// refresh the token before paying; the result arrives in onGotTokenInfo
		mTokenTask.doRequest(mContext, mTokenInfo.getRefreshToken(), Matrix.getAppKey(mContext),
				2, this);
	}

	/**
	 * Each intent builder follows one pattern: a Bundle whose function_code picks the SDK feature
	 * (14 here) and an intent aimed at ContainerActivity.
	 */
	private Intent getSwitchAccountIntent(boolean landScape,
			boolean transparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", landScape);
		bundle.putBoolean("login_bg_transparent", transparent);
		// Asks the SDK to return an authorization code, the value parseAuthorizationCode pulls out
		// of the result.
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 14);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getAntiAddictionIntent(String qihooUserId, String access_token) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", access_token);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 11);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getRealNameRegisterIntent(boolean landScape,
			boolean isBgTransparent, String qihooUserId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", landScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 10);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getQuitIntent(boolean landScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", landScape);
		bundle.putInt("function_code", 9);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getSelfCheckIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 12);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getProInfoQueryIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 13);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Extracts the authorization code from the SDK's login response.
	 * 
	 * @return the code, or null if the response holds none
	 */
	private String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			boolean isSuc = false;
			try {
				JSONObject outerJObj = new JSONObject(data);
				int resCode = outerJObj.getInt("errno"); // 错误码，0表示授权成功
				if (0 == resCode) {
					JSONObject jDataField = outerJObj.getJSONObject("data");
					// getJSONObject throws when "data" is missing instead of returning null, so
					// that case lands in the catch and not in this test.
					if (jDataField != null) {
						authorizationCode = jDataField.getString("code");
						isSuc = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (isSuc == false) {
				Toast.makeText(mContext, "严重错误！！接口返回数据格式错误！！", Toast.LENGTH_LONG).show();
			}
		}
		Log.d(TAG, "parseAuthorizationCode=" + authorizationCode);
		return authorizationCode;
	}

	private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
		Log.d(TAG, "=======getLoginIntent====");
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Sets no function_code; onGotTokenInfo adds function code 2 after calling this.
	 * isBgTransparent is only handed to getQihooPayInfo.
	 */
	protected Intent getPayIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		QihooPayInfo payInfo = getQihooPayInfo(isBgTransparent);
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("access_token", payInfo.getAccessToken());
		bundle.putString("qihoo_user_id", payInfo.getQihooUserId());
		bundle.putString("amount", payInfo.getMoneyAmount()); // 以分为单位
		bundle.putString("rate", payInfo.getExchangeRate());
		bundle.putString("product_name", payInfo.getProductName());
		bundle.putString("product_id", payInfo.getProductId());
		bundle.putString("notify_uri", payInfo.getNotifyUri());
		bundle.putString("app_name", payInfo.getAppName());
		bundle.putString("app_user_name", payInfo.getAppUserName());
		bundle.putString("app_user_id", payInfo.getAppUserId());
		bundle.putString("app_ext_1", payInfo.getAppExt1());
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	protected QihooPayInfo getQihooPayInfo(boolean isBgTransparent) {
		QihooPayInfo payInfo = new QihooPayInfo();
		payInfo.setAccessToken(mTokenInfo.getAccessToken());
		// usrInfo is set only by a successful login or switch, so pay before that fails here.
		payInfo.setQihooUserId(usrInfo.getId());
		// payMoney is in whole units and is multiplied to the smaller unit, e.g. money 6 from
		// showPayJNI gives "600".
		payInfo.setMoneyAmount("" + (payMoney * 100)); // 以分为单位
		payInfo.setExchangeRate("10");
		payInfo.setProductName("元宝");
		payInfo.setProductId("productid");
		payInfo
				.setNotifyUri("https://pay.game.example:8081/ServerList/pay/qiHoo360Notify");
		payInfo.setAppName("口袋三国志");
		payInfo.setAppUserName(usrInfo.getName());
		payInfo.setAppUserId(usrInfo.getId());
		// ext is the "serverneed2" value that showPayJNI stored for this payment.
		payInfo.setAppExt1(ext);
		return payInfo;
	}

	@Override
	public void onGotError(int error) {
	}

	/**
	 * Serves both the login exchange (type 1) and the pre-pay refresh (type 2); `state` picks the
	 * failure text and the next step. On success the new token replaces mTokenInfo before either
	 * branch, so the pay intent is built with the refreshed access token.
	 */
	public void onGotTokenInfo(TokenInfo authToken) {
		Log.d(TAG, "onGotTokenInfo ++++++++++++++");
		if (authToken == null
				|| TextUtils.isEmpty(authToken.getAccessToken())) {
			if(state != 2)
				Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
		} else {
			mTokenInfo = authToken;

			if(state != 2) {
        		mUserInfoTask = QihooUserInfoTask.newInstance();
        		mUserInfoTask.doRequest(mContext, authToken.getAccessToken(), 
        		        Matrix.getAppKey(mContext), this);
			}
			else {
			    Intent intent = getPayIntent(true, true);
				// putExtra adds to the extras copied in by getPayIntent, supplying the pay
				// function code that the builder left out.
				intent.putExtra("function_code", 2);
				intent.putExtra("login_bg_transparent", true);
				Matrix.invokeActivity(mContext, intent, mPayCallback);
			}
		    return;
		}
	}

	public void onGotUserInfo(QihooUserInfo userInfo) {
		// A failed lookup is reported to native code with a message-only Result, whether it was a
		// login or a switch.
		if (userInfo == null || !userInfo.isValid()) {
			Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
            sharedUtil().showLoginFinished(new Result("登录失败"));
		} else {
			Toast.makeText(mContext, "登录成功", Toast.LENGTH_LONG).show();
			// Login and switch both record the user that pay reads. Only a plain login (state 0)
			// reports the uid to native code; a switch (state 1) signals native code.
            usrInfo = new QihooUserInfo();
            usrInfo.setId(userInfo.getId());
            usrInfo.setName(userInfo.getName());
			// Only `state` 0 sends the uid; any other state reaching here, in practice 1, calls
			// toSwitchUserJNI.
			if(state == 0) {
	            Result result = new Result();
	            result.put("uid", userInfo.getId());
				sharedUtil().showLoginFinished(result);
			} else {
				sharedUtil().toSwitchUserJNI();
			}
		}
	}

	/**
	 * Must run before any SDK call, because every intent, toast and token request uses mContext.
	 */
	public void onCreate(Context context) {
		mContext = context;
	}

	/**
	 * Runs ChannelUtil.onDestroy first. If quit flagged the kill, it posts the kill of this
	 * process to mHandler so it runs after the current message finishes.
	 */
	public void destroy() {
		ChannelUtil.onDestroy();
		if (mShouldGameKillProcessExit) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}
	}

	/**
	 * An empty or null code only shows the failure toast and never calls native code; otherwise
	 * the code is exchanged for a token with request type 1.
	 */
	@Override
	public void onGotAuthorizationCode(String authorizationCode) {
		Log.d(TAG, "onGotAuthorizationCode --> authorizationCode = "
				+ authorizationCode);
		if (TextUtils.isEmpty(authorizationCode)) {
			Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
		} else {
			mTokenTask = TokenInfoTask.newInstance();
			mTokenTask.doRequest(mContext, authorizationCode,
					Matrix.getAppKey(mContext),
					1, this);
		}
	}

	/**
	 * Lazily creates the one instance on first call; later calls return the same object.
	 */
	public static QiHoo360Util sharedUtil() {
		if(util == null) util = new QiHoo360Util();
		return util;
	}
	
	private int payMoney;
	private String ext;
	
    public static void showLoginJNI() {
        sharedUtil().showLogin();
    }

    public static void changeUser() {
        sharedUtil().changeUserRun();
    }
    
    /**
     * Param parses the native argument string; money and serverneed2 are stored on the singleton
     * before payShow, which later reads them through getQihooPayInfo.
     */
    public static void showPayJNI(String param) {
        Param arg = new Param(param);
        sharedUtil().payMoney = arg.getInt("money");
        sharedUtil().ext = arg.getString("serverneed2");
        Log.d(TAG, "===========================" + sharedUtil().ext);
        sharedUtil().payShow();
    }

    /**
     * Sets `state` inside the UI-thread runnable right before the SDK call, so the callbacks that
     * follow see switch mode.
     */
    public void changeUserRun() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                state = 1;
                doSdkSwitchAccount(true, true);
            }
        });
    }

    /**
     * Sets pay mode, which onGotTokenInfo needs in order to open the pay screen after the refresh.
     */
    public void payShow() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	state = 2;
                doSdkPay(true, true, true);
            }
        });
    }

    /**
     * Sets login mode on the UI thread before launching the login screen.
     */
    public void showLogin() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                state = 0;
                doSdkLogin(true, true);
            }
        });
    }
    
    /**
     * Tells native code on the GL thread that the switch completed, passing "ok".
     */
    public void toSwitchUserJNI() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                switchUserJNI("ok");
            }
        });
    }

    /**
     * Implemented in native code; called only from the GL-thread runnables below.
     */
    public static native void showLoginFinishedJNI(String token);
    
    public static native void switchUserJNI(String param);
    /**
     * Sends the result's toString() to native code on the GL thread; this covers both the uid
     * result and the failure message.
     */
    public void showLoginFinished(final AsObject result) {
    	runOnGLThread(new Runnable() {
    		@Override
			public void run() {
    			showLoginFinishedJNI(result.toString());
    		}
    	});
    }
}
