/*
 * A single shared SDK object keeps the session state (app info, logged-in user, sid, source id,
 * develop mode) and routes the game's calls to login, pay, account and float-menu screens and to
 * UserService. init must run first: it stores the context and app info, sends an app-config
 * request and starts a version check whose callback reports success or failure to the caller. A
 * user counts as logged in only while mUserInfo is non-null, so setUserInfo, both loginout methods
 * and onTerminate end the session by clearing it. Pay, pay records, feedback, account completion
 * and the float menu all check that state first, and many entry points also send a PvTranscation
 * with a fixed pair of tags.
 */
package com.evrovan.gamecenter.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.bean.SogouAppInfo;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.transcation.AppConfigTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.LoginRecordTrancation;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.listener.InitCallbackListener;
import com.evrovan.gamecenter.sdk.listener.LoginCallbackListener;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.listener.PerfectAccountListener;
import com.evrovan.gamecenter.sdk.listener.RefreshUserListener;
import com.evrovan.gamecenter.sdk.listener.RegistCallbackListener;
import com.evrovan.gamecenter.sdk.listener.SwitchUserListener;
import com.evrovan.gamecenter.sdk.listener.VersionCallbackListener;
import com.evrovan.gamecenter.sdk.service.UserService;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;
import com.evrovan.gamecenter.sdk.util.VersionUtil;

import java.util.Map;

/**
 * 搜狗游戏平台--PC 提供游戏平台的相关接口
 */
public class SogouGamePlatform {
	private static final String TAG = SogouGamePlatform.class.getSimpleName();
	/**
	 * 版本
	 */
	private static final String VERSION_INFO = "v1.3_11.29.3_10";

	/**
	 * Shared UserService instance, used for the version check, the switch-user float and quitting.
	 */
	private UserService mUserService = UserService.getInstance();
	private SogouAppInfo mSogouAppInfo;
	/**
	 * Static context stored by init and read again by setSid; onTerminate sets it back to null.
	 */
	public static Context mCtx;
	private String mCurrentUserName = null;
	/**
	 * Null means logged out; isLogin, getCurrentUser and every login-gated method read this field.
	 */
	private UserInfo mUserInfo = null;
	private RefreshUserListener mRefreshUserListener;
	// 是否开启开发者模式
	private boolean isDevelopMode = false;
	/**
	 * Stays 0 until the game calls setSid.
	 */
	private int sid = 0;
	private String sidName;
	private boolean isAutoSendSid = true;
	public String getSourceId() {
		return sourceId;
	}

	private String sourceId;

	FloatMenuManager mFloatMenuManager = FloatMenuManager.getInstance();

	private SogouGamePlatform() {

	}

	/**
	 * The instance is created once, when getInstance first loads this holder class.
	 */
	private static class SogouGamePlatformHolder {
		private static SogouGamePlatform instance = new SogouGamePlatform();
	}

	/**
	 * 得到 平台SDK 单例
	 * 
	 * @return
	 */
	public static SogouGamePlatform getInstance() {
		return SogouGamePlatformHolder.instance;
	}

	/**
	 * 不对外提供，要弹窗
	 * 
	 * @param context
	 * @param versionCallbackListener
	 */
	private void checkVersion(Context context,
			VersionCallbackListener versionCallbackListener) {
		// Only init calls this.
		mUserService.checkVersionInner(context, versionCallbackListener, true);
	}

	public boolean isAutoSendSid() {
		return isAutoSendSid;
	}

	public void setAutoSendSid(boolean isAutoSendSid) {
		this.isAutoSendSid = isAutoSendSid;
	}

	/**
	 * 初始化开放平台SDK
	 * 
	 * @param ctx
	 *            参数上下文
	 * @param soauthAppInfo
	 *            游戏相关信息
	 * @param listener
	 *            初始化结果响应
	 */
	public void init(Context ctx, SogouAppInfo soauthAppInfo,
			final InitCallbackListener listener) {
		Log.i(TAG, "SDK version:" + VERSION_INFO);
		mCtx = ctx;
		mSogouAppInfo = soauthAppInfo;
		// The config request reads the develop mode at this point, so setDevelopMode has to be
		// called before init to affect it.
		new AppConfigTranscation(SogouGamePlatform.getInstance()
				.isDevelopMode(), null).get();
		checkVersion(ctx, new VersionCallbackListener() {

			@Override
			public void checkVersionProcess(int status, String message) {
				// CANCEL_UPDATE or NO_UPDATE leads to initSuccess, and CANCEL_UPDATE_TO_ERROR
				// leads to initFail; any other status calls neither, so the caller hears nothing
				// for it.
				if (status == VersionUtil.CANCEL_UPDATE
						|| status == VersionUtil.NO_UPDATE) {
					listener.initSuccess();
				}
				if (status == VersionUtil.CANCEL_UPDATE_TO_ERROR) {
					listener.initFail(VersionUtil.CANCEL_UPDATE_TO_ERROR,
							"用户取消版本更新,但此版本必须更新,否则运行失败! ");
				}
			}

		});
		// getSourceId returns null until this line has run.
		sourceId = GameUtil.getSourceId(ctx);
		
	}

	/**
	 * 日志输出，开启调试打印请调用
	 */
	public void openLogInfo() {
		Logger.isLog = true;
	}

	/**
	 * 返回当前登录用户的信息，未登录时为null
	 * 
	 * @return userInfo
	 */
	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public boolean isLandscape() {
		// Any orientationType other than 1 reads as landscape, for example the 2 that
		// setOrientation(false) stores.
		return BaseActivity.orientationType != 1;
	}

	public void setOrientation(boolean isPortrait) {
		if (isPortrait) {// 垂直
			BaseActivity.orientationType = 1;
		} else {// 水平方向
			BaseActivity.orientationType = 2;
		}
	}
	
	public void setSid(int sid) {
		// The sid is stored before the try block, so it stays set even if reading the source id or
		// sending the login record throws; the exception is printed and the caller never sees it.
		this.sid = sid;
		try{
			String sourceId = GameUtil.getSourceId(mCtx);
			Long userId = 0L;
			// userId stays 0 when nobody is logged in and is only written to the log.
			if(isLogin()){
				userId = getUserInfo().getUserId();
			}
			Logger.i(TAG, "SID:"+sid+" USER_ID:"+userId);
			new LoginRecordTrancation(SogouGamePlatform.getInstance().isDevelopMode(), null,sourceId).post();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isLogin() {
		return mUserInfo != null;
	}

	private void regist(Context ctx, RegistCallbackListener registCallbackListener) {
		SogouRegActivity.register(ctx, registCallbackListener);
	}
    
	public void login(Context ctx, LoginCallbackListener loginCallbackListener) {
		// The login result comes back through the listener; the page-view request is sent right
		// after the login screen is opened.
		SogouProgressDialog.actionLoginActivity(ctx, loginCallbackListener);
		new PvTranscation(null,ctx,"gnx","gnx_zddl").get();
	}

	/**
	 * 注销用户
	 * 
	 * @param ctx
	 * @param loginCallbackListener
	 */
	public void loginout(Context ctx, LoginCallbackListener loginCallbackListener) {
		// The user is cleared before the login screen reopens, so isLogin is already false during
		// that flow.
		SogouGamePlatform.getInstance().setUserInfo(null);
		// 跳转回登陆页面
		this.login(ctx, loginCallbackListener);
		new PvTranscation(null,ctx,"gnx","gnx_zxzh_dl").get();
	}
	
	/**
	 * 注销用户
	 * 
	 * @param ctx
	 * @return 注销后的登录状态
	 */
	public boolean loginout(Context ctx) {
		new PvTranscation(null,ctx,"gnx","gnx_zxzh").get();
		SogouGamePlatform.getInstance().setUserInfo(null);
		// setUserInfo(null) has just made mUserInfo null, so a successful logout returns false.
		boolean loginState = SogouGamePlatform.getInstance().isLogin();
		if(!loginState){
			Logger.i(TAG,"loginout ok");
		}else{
			Logger.i(TAG,"loginout error");
		}
		return loginState;
	}
	

	/**
	 * 支付，未登录时回调payFail，错误码10001
	 * 
	 * @param ctx
	 * @param optionData
	 * @param payCallbackListener
	 */
	public void pay(Context ctx, final Map<String, Object> optionData,
			final PayCallbackListener payCallbackListener) {
		// Editing is on by default (isEdit true).
		this.pay(ctx, optionData, payCallbackListener, true);

	}

	public void pay(Context ctx, final Map<String, Object> optionData,
			final PayCallbackListener payCallbackListener,
			boolean isEdit) {
		new PvTranscation(null,ctx,"gnx","gnx_zf").get();
		// A null map throws only after the page-view request has been sent.
		if (optionData == null) {
			throw new IllegalArgumentException("Pay optionData params is null!");
		}
		String account = null;
		// When logged in, the caller's map is changed: "user" is overwritten with the display
		// name, and a missing or non-positive "amount" becomes 100 (0 becomes 100, 5 stays 5). An
		// amount that is present must be an Integer, because it is cast.
		if(SogouGamePlatform.getInstance().isLogin()){
			account = getCurrentUser();
			optionData.put("user", account);
			if (optionData.get("amount") == null
					|| (optionData.get("amount") != null && (Integer) optionData
							.get("amount") <= 0)) {
				optionData.put("amount", 100);
			}
			
			SogouPayActivity.pay(ctx, optionData, payCallbackListener, isEdit);
		}else {
			// When not logged in and no listener is given, nothing happens, not even the toast;
			// with a listener, payFail gets ERROR_NOT_LOGIN and the "app_data" value as a string,
			// or "" if it is missing.
			if (payCallbackListener != null) {
				Toast.makeText(ctx, "请先登录账号！", Toast.LENGTH_LONG).show();
				payCallbackListener.payFail(Constants.ErrorCodes.ERROR_NOT_LOGIN, null, optionData.get("app_data") == null?"":optionData.get("app_data").toString());
			}
		}
	}

	public SogouAppInfo getAppInfo() {
		return mSogouAppInfo;
	}


	public int getSid() {
		return sid;
	}

	public String getSidName() {
		return sidName;
	}

	public void setSidName(String sidName) {
		this.sidName = sidName;
	}

	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	/**
	 * 设置开发者模式
	 * 
	 * @param developMode
	 */
	public void setDevelopMode(boolean developMode) {
		this.isDevelopMode = developMode;
		if (this.isDevelopMode) {
			this.openLogInfo();
		}

	}

	/**
	 * 测试环境
	 * 
	 * @return
	 */
	public boolean isDevelopMode() {
		return isDevelopMode;
	}

	public String getCurrentUser() {
		// Returns null when logged out, addSuffix of the user name for a regular user, and for an
		// express user the user id followed by a label, for example 42 gives "42 【快注用户】".
		return mUserInfo != null ? !mUserInfo.isExpressUser() ? GameUtil
				.addSuffix(mUserInfo.getUser()) : mUserInfo.getUserId()
				+ " 【快注用户】" : null;
	}

	public void switchUser(final Context ctx, final SwitchUserListener switchUserListener) {

		SogouLoginActivity.switchUser(ctx, switchUserListener);
		new PvTranscation(null,ctx,"gnx","gnx_qhzh").get();
	}

	public void switchUserFloat(Context context, SwitchUserListener switchUserListener) {
		this.mUserService.switchUserFloat(context, switchUserListener);
		new PvTranscation(null,context,"gnx","gnx_qhzh_fc").get();
	}

	/**
	 * This variant passes no listener and sends no page-view request.
	 */
	public void switchUserFloat(Context context) {
		this.mUserService.switchUserFloat(context, null);
	}
	
	public void hideSwitchUserFloat(Context context){
		this.mUserService.removeSwitchUserFloat();
		new PvTranscation(null,context,"gnx","gnx_sq_qhzh_fc").get();
	}

	public RefreshUserListener getRefreshUserListener() {
		return mRefreshUserListener;
	}

	public void addRefreshUserListener(RefreshUserListener refreshUserListener) {
		// There is only one slot, so each call replaces the previous listener.
		this.mRefreshUserListener = refreshUserListener;
	}

	public void goPayRecord(Context context) {
		new PvTranscation(null,context,"gnx","gnx_tz_czjl").get();
		if (SogouGamePlatform.getInstance().isLogin()) {
			Intent intent = new Intent(context, SogouPayRecordActivity.class);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "请先登录账号！", Toast.LENGTH_LONG).show();
		}
	}

	public void goFeedBack(Context context) {
		new PvTranscation(null,context,"gnx","gnx_tz_wtfk").get();
		if (SogouGamePlatform.getInstance().isLogin()) {
			Intent intent = new Intent(context, SogouFeedBackActivity.class);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "请先登录账号！", Toast.LENGTH_LONG).show();
		}
	}

	public void perfectAccount(Context context, final PerfectAccountListener perfectAccountListener) {
		UserInfo userInfo = getUserInfo();
		// There are three outcomes: not logged in gives ERROR_NOT_LOGIN, a logged-in non-express
		// user gets a toast and ERROR_USERS_TYPE, and only an express user reaches the
		// account-completion screen. The listener may be null.
		if (userInfo == null ) {
			if(null!=perfectAccountListener){
				perfectAccountListener.failure(Constants.ErrorCodes.ERROR_NOT_LOGIN);
			}
		} else {
			if(null!= userInfo && userInfo.isExpressUser()){
				SogouRegActivity.perfectAccount(context, perfectAccountListener);
			}else{
				Toast.makeText(context, "只有快注册用户！才能完善账号！",Toast.LENGTH_LONG).show();
				if(null!=perfectAccountListener){
					perfectAccountListener.failure(Constants.ErrorCodes.ERROR_USERS_TYPE);
				}
			}
		}
	}

	public void showFloatMenu(Context context, boolean isGameLandscape) {
		UserInfo userInfo = getUserInfo();
		if (userInfo == null) {
			Toast.makeText(context, "请先登录账号！", Toast.LENGTH_LONG).show();
		} else {
			boolean isExpressUser = false;
			if (userInfo != null) {
				isExpressUser = userInfo.isExpressUser();
			}
			// The landscape flag comes from the caller and does not depend on setOrientation.
			mFloatMenuManager
					.show(context, isGameLandscape, isExpressUser)
					;
		}
	}
	
	public void hideFloatMenu(Context context) {
		mFloatMenuManager.hide();
	}

	public void onTerminate() {
		// Quits the user service and clears the static context, the user and GameUtil's source id.
		this.mUserService.quit();
		mCtx = null;
		mUserInfo = null;
		GameUtil.setSourceId(null);
	}
 
}
