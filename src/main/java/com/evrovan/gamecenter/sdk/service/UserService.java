/*
 * Runs the login flows, switch-user float, SMS observation, account completion and update checks
 * behind one lazily created singleton. Automatic login starts on a worker thread and picks a
 * stored or server-side account. It then performs an express device login, an ordinary password
 * login, or opens the login dialog. Network callbacks save the account, set the platform's user
 * info and post listener calls through the shared SoHandler, while the caller's Handler receives
 * progress codes 1, 2 and 3. Version checks likewise run on a worker thread and post their request
 * to SoHandler.
 */
package com.evrovan.gamecenter.sdk.service;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.SogouLoginActivity;
import com.evrovan.gamecenter.sdk.SogouRegActivity;
import com.evrovan.gamecenter.sdk.SwitchUserFloatManager;
import com.evrovan.gamecenter.sdk.bean.SMS;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.CheckLoginTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.CheckVersionTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.LoginTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.RegExpressTranscation;
import com.evrovan.gamecenter.sdk.listener.LoginCallbackListener;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.listener.SwitchUserListener;
import com.evrovan.gamecenter.sdk.listener.VersionCallbackListener;
import com.evrovan.gamecenter.sdk.observer.SMSObserver;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;
import com.evrovan.gamecenter.sdk.util.SoHandler;
import com.evrovan.gamecenter.sdk.util.VersionUtil;

import java.util.List;

/**
 * 用户登录相关服务
 * 
 */
public class UserService {
	private static final String TAG = UserService.class.getSimpleName();
	/**
	 * Shared float manager; the switch-user methods only forward to it.
	 */
	private SwitchUserFloatManager mSwitchUser = SwitchUserFloatManager
			.getInstance();

	private boolean isDialogLogin;

	/**
	 * Shared handler to which listener callbacks, toasts and version requests are posted.
	 */
	private SoHandler mHandler = SoHandler.getInstance();

	/**
	 * The single registered SMS observer, replaced by addSMSObserver.
	 */
	private SMSObserver mObserver;

	private UserService() {
	}

	/**
	 * Holder idiom: the instance is built when getInstance first loads this class, and class
	 * initialization ensures it is created once.
	 */
	private static class UserServiceHolder {
		private static UserService instance = new UserService();
	}

	public static UserService getInstance() {
		return UserServiceHolder.instance;
	}

	/**
	 * 自动登录入口：首先判断本地是否保存着最近登录的账号信息，如果没有，去服务端
	 * 检查上次的登录信息；如果没有登录信息或者登录信息表示快拍登录则调用快拍登录，
	 * 普通账号有密码时自动登录，否则弹登录框。
	 * 
	 * @param ctx
	 * @param loginCallbackListener
	 * @param hander
	 */
	public void login(final Context ctx,
			final LoginCallbackListener loginCallbackListener, final Handler hander) {
		// All three arguments are required. hander receives 3 before any dialog opens, and 1 or 2
		// when an automatic login starts.
		if (ctx == null || loginCallbackListener == null || hander == null) {
			throw new IllegalArgumentException("params is null!");
		}
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.d(TAG, "check login.");
				// 第1步：检查本地是否有登录信息
				List<GameUtil.GameAccount> users = GameUtil
						.getUserHistory(ctx);
				for (GameUtil.GameAccount account : users) {
					Logger.d(TAG, "local account:" + account);
				}
				// 本地没有历史账号时查询服务端
				if (users.size() == 0) {
					Logger.d(TAG, "Last login information query servers");
					// 第2步：在服务端检查最近登录记录
					String sourceId = GameUtil.getSourceId(ctx);
					String deviceid = GameUtil.getSerialNumber(ctx);
					String gid = String.valueOf(SogouGamePlatform.getInstance()
							.getAppInfo().gid);
					// get() sends the device serial, source id and gid. Each returned server
					// account is saved locally before one is chosen.
					new CheckLoginTranscation(SogouGamePlatform.getInstance().isDevelopMode(),new HttpCallback() {
						@Override
						public void onSuccess(int code, String msg, Object data) {
							List<GameUtil.GameAccount> serverAccounts = (List<GameUtil.GameAccount>) data;
							int size = serverAccounts.size();
							for (GameUtil.GameAccount account : serverAccounts) {
								GameUtil.saveAccountInfo(ctx, account);
								Logger.d(TAG, "CheckLogin:" + account);
							}

							List<GameUtil.GameAccount> savedAccounts = GameUtil.getUsers(ctx);
							Logger.d(TAG, "GAT:SIZE:" + savedAccounts);
							if (serverAccounts.size() == 0) {
								// 快拍登录
								expressLogin(ctx, loginCallbackListener,
										hander);
							} else {
								// The last server account decides the path: type 0 means an
								// express account, and any other type opens the dialog prefilled
								// with its name.
								GameUtil.GameAccount user = serverAccounts.get(size - 1);
								if (user.type == 0) {
									// 快拍登录
									expressLogin(ctx, loginCallbackListener,
											hander);
								} else {
									hander.sendEmptyMessage(3);
									login(ctx, user.name, loginCallbackListener);
								}
							}
						}

						@Override
						public void onFailure(int code, String msg, Object data) {
							// When the check fails, hander gets 3 and the plain login dialog opens
							// on the shared handler together with a toast.
							hander.sendEmptyMessage(3);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									login(ctx, loginCallbackListener);
									Toast.makeText(ctx, "检查账号失败,请用其他账号登录.", Toast.LENGTH_LONG).show();
								}
							});
						}
					}, deviceid, sourceId, gid).get();
				} else {
					Logger.d(TAG, "The last time a local account login.");
					// Only the first local history entry is used.
					GameUtil.GameAccount user = users.get(0);
					// A type 0 account always goes to express login. An ordinary account logs in
					// automatically only if a name and a non-empty password are stored, so a null
					// or empty pwd falls through to the dialog.
					if (user.type == 0) {
						expressLogin(ctx, loginCallbackListener, hander);
					} else if (!"".equals(user.pwd) && user.name != null
							&& user.pwd != null) {
						Logger.d(TAG, "Ordinary account automatically login.");
						// 正常登录
						ordinaryLogin(user, ctx, loginCallbackListener, hander);
					} else {
						hander.sendEmptyMessage(3);
						// 登录框登录
						Logger.d(TAG, "Pop-up login dialog.");
						login(ctx, user.name, loginCallbackListener);
					}
				}

			}
		});
		// login returns immediately; the outcome reaches the listener later, through the network
		// callbacks or the dialog.
		thread.start();
	}

	/**
	 * 普通账号自动登录，失败时弹出带用户名的登录框
	 */
	private void ordinaryLogin(final GameUtil.GameAccount user, final Context ctx,
			final LoginCallbackListener loginCallbackListener, final Handler hander) {
		Logger.d(TAG, "ordinary login.");
		if (hander != null) {
			// Code 2 marks the start of an ordinary login; both outcomes later send 3.
			hander.sendEmptyMessage(2);
		}
		String sourceId = GameUtil.getSourceId(ctx);
		// The request uses the suffixed name from GameUtil.addSuffix, while the account saved on
		// success keeps the plain name.
		String tempUserName = GameUtil.addSuffix(user.name);
		String udid = GameUtil.getSerialNumber(ctx);
		new LoginTranscation(SogouGamePlatform.getInstance().isDevelopMode(),new HttpCallback() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				Logger.d(TAG, "ordinary login success.");
				// The account is saved as type 1 with its password, so the next automatic login
				// takes the ordinary path again.
				GameUtil.saveAccountInfo(ctx,
						new GameUtil.GameAccount(1, user.name, user.pwd));
				SogouGamePlatform.getInstance().setUserInfo(((UserInfo) data).setUser(user.name));
				if (hander != null) {
					hander.sendEmptyMessage(3);
				}
				// The page-view report, listener call and toast run on the shared handler.
				// setSid(1) follows only when the platform's auto-send flag is set.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loginCallbackListener != null) {
							new PvTranscation(null, ctx, "gnx", "gnx_zddl_ptcg").get();
							loginCallbackListener.loginSuccess(0, (UserInfo)data);
							if (SogouGamePlatform.getInstance().isAutoSendSid()) {
								SogouGamePlatform.getInstance().setSid(1);
							}
						}
						Toast.makeText(ctx, "登录账号成功！", Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onFailure(int code, String msg, Object data) {
				if (hander != null) {
					hander.sendEmptyMessage(3);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failed password login falls back to the dialog prefilled with the same
						// name and shows the server message.
						login(ctx, user.name, loginCallbackListener);
						Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
					}
				});

			}
		}, tempUserName, user.pwd, sourceId, udid).post();
	}

	/**
	 * 快拍登录，使用设备信息进行自动登录，失败时弹出登录框
	 */
	private void expressLogin(final Context ctx,
			final LoginCallbackListener loginCallbackListener, final Handler hander) {
		Logger.d(TAG, "express login.");
		if (hander != null) {
			// Code 1 marks the start of an express login.
			hander.sendEmptyMessage(1);
		}
		String sourceId = GameUtil.getSourceId(ctx);
		String deviceid = GameUtil.getSerialNumber(ctx);
		String gid = String.valueOf(SogouGamePlatform.getInstance().getAppInfo().gid);
		new RegExpressTranscation(SogouGamePlatform.getInstance().isDevelopMode(),new HttpCallback() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				UserInfo user = (UserInfo) data;
				new PvTranscation(null, ctx, "gnx", "gnx_zddl_kzcg").get();
				// The returned user id is stored as a type 0 account with an empty password, which
				// routes the next automatic login back to express login.
				SogouGamePlatform.getInstance().setUserInfo(user);
				// 保存快拍登录信息
				GameUtil.saveAccountInfo(
						ctx,
						new GameUtil.GameAccount(0, String.valueOf(user
								.getUserId()), ""));
				if (hander != null) {
					hander.sendEmptyMessage(3);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loginCallbackListener != null) {
							loginCallbackListener.loginSuccess(0, user);
							if (SogouGamePlatform.getInstance().isAutoSendSid()) {
								SogouGamePlatform.getInstance().setSid(1);
							}
						}
						Toast.makeText(ctx, "登录账号成功！", Toast.LENGTH_LONG).show();
					}
				});
				Logger.d(TAG, "express login success.");
			}

			@Override
			public void onFailure(int code, String msg, Object data) {
				Logger.d(TAG, "express login failure.");
				new PvTranscation(null, ctx, "gnx",
						"gnx_kzdl_sb").get();
				if (hander != null) {
					hander.sendEmptyMessage(3);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// An express failure opens the empty login dialog instead of a prefilled
						// one.
						login(ctx, loginCallbackListener);
						Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
					}
				});
			}
		}, deviceid, sourceId, gid).post();

	}

	/**
	 * 弹出登录框登录
	 * 
	 * @param ctx
	 * @param loginCallbackListener
	 */
	public void login(Context ctx,
			LoginCallbackListener loginCallbackListener) {
		SogouLoginActivity.login(ctx, loginCallbackListener);
	}

	/**
	 * 带参登录接口，弹出登录框默认带上 userName
	 * 
	 * @param ctx
	 * @param userName
	 * @param loginCallbackListener
	 */
	public void login(Context ctx, String userName,
			LoginCallbackListener loginCallbackListener) {
		SogouLoginActivity.login(ctx, userName, loginCallbackListener);
	}

	/**
	 * 无回调登录接口
	 * 
	 * @param ctx
	 * @param uname
	 * @param pwd
	 */
	public void login(Context ctx, String uname, String pwd) {
		SogouLoginActivity.login(ctx, uname, pwd);
	}

	/**
	 * 切换用户悬浮窗功能启动 功能
	 * 
	 * @param context
	 * @param switchUserListener
	 */
	public void switchUserFloat(Context context,SwitchUserListener switchUserListener) {
		mSwitchUser.create(context,switchUserListener);
	}

	/**
	 * 切换用户悬浮窗功能关闭 功能
	 */
	public void removeSwitchUserFloat() {
		mSwitchUser.remove();
	}

	/**
	 * 切换用户悬浮窗是否存在
	 * 
	 * @return
	 */
	public boolean isSwitchUserFloatShowing() {
		return mSwitchUser.isShowing();
	}

	/**
	 * 退出 功能 提供接口，各个应用可能在点击退出时需要做一些处理
	 */
	public void quit() {
	}

	/**
	 * 在请求登录界面之前判断会否处于dialog 状态 functional
	 * 
	 * @return
	 */
	public boolean isDialogLogin() {
		return isDialogLogin;
	}


	/**
	 * 添加 SMS 观察者，在发生变化时，使用listener回调
	 *
	 * @param context
	 * @param smsListener
	 */
	public void addSMSObserver(Context context, SMSObserver.SMSListener smsListener) {
		Logger.i(TAG, "add a SMS observer.");
		// Removing the previous observer first keeps at most one registered at a time.
		deleteSMSObserver(context);
		ContentResolver smsResolver = context.getContentResolver();
		mObserver = new SMSObserver(smsResolver, smsListener);
		// Passing true also reports changes to URIs below SMS.CONTENT_URI.
		smsResolver.registerContentObserver(SMS.CONTENT_URI, true, mObserver);
	}

	/**
	 * 删除 SMS 观察者
	 */
	public void deleteSMSObserver(Context context) {
		Logger.i(TAG, "delete a SMS observer.");
		// Before any addSMSObserver call, this only logs.
		if (mObserver != null) {
			ContentResolver smsResolver = context.getContentResolver();
			smsResolver.unregisterContentObserver(mObserver);
		}
	}

	/**
	 * 完善游戏帐号功能
	 * 
	 * @param context
	 * @param orderId
	 * @param gameData
	 * @param payCallbackListener
	 */
	public void perfectAccount(Context context, String orderId, String gameData,
			PayCallbackListener payCallbackListener) {
		SogouRegActivity.perfectAccount(context, orderId, gameData,
				payCallbackListener);
	}
	
	/**
	 * Worker thread of the most recent version check; each call replaces it.
	 */
	private Thread mUpdater;

	/**
	 * 检查游戏更新，isChecksum 为 true 且能取得游戏校验值时带校验值请求
	 * 
	 * @param ctx
	 * @param versionCallbackListener
	 * @param isChecksum
	 */
	public void checkVersionInner(final Context ctx,
			final VersionCallbackListener versionCallbackListener, final boolean isChecksum) {
		// The page-view report is sent before the worker starts, whatever the check's outcome.
		new PvTranscation(null, ctx, "checkVersion",
				"checkVersion").get();
		
		mUpdater = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the update directory check fails, the listener gets CANCEL_UPDATE with
					// "false" directly on the worker thread, and no request is sent.
					if (GameUtil.checkUpdateDirectory(ctx)) {
						String versionName = GameUtil.getVersionName(ctx);
						int versionCode = GameUtil.getVersionCode(ctx);
						String sourceId = GameUtil.getSourceId(ctx);
						final VersionUtil vu = new VersionUtil(ctx,
								versionCallbackListener);
						Logger.i("checkVersion","checkVersion begin versionName:" + versionName
								+ " versionCode:" + versionCode);
						final String checksum = GameUtil.getGameMd5(ctx);
						Logger.d(TAG, "checksum:" + checksum);
					
						// The checksum is sent only when isChecksum is true and getGameMd5
						// returned a value; otherwise the request carries null. VersionUtil's
						// callback handles the reply in every case.
						if (isChecksum) {
							if (checksum != null) {
								SoHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										Logger.d(TAG, "Incremental upgrade start [isChecksum" + isChecksum + "]");
										new CheckVersionTranscation(SogouGamePlatform.getInstance().isDevelopMode(),vu.checkVesionCallBack, versionName, versionCode, sourceId, checksum).post();
									}
								});
							} else {
								SoHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										Logger.d(TAG, "Full capacity upgrade start [isChecksum" + isChecksum + "]");
										new CheckVersionTranscation(SogouGamePlatform.getInstance().isDevelopMode(),vu.checkVesionCallBack, versionName, versionCode, sourceId, null).post();
									}
								});
							}
						} else {
							SoHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									Logger.d(TAG, "Incremental upgrade start [isChecksum" + isChecksum + "]");
									new CheckVersionTranscation(SogouGamePlatform.getInstance().isDevelopMode(),vu.checkVesionCallBack, versionName, versionCode, sourceId, null).post();
								}
							});
						}
					} else {
						versionCallbackListener.checkVersionProcess(
								VersionUtil.CANCEL_UPDATE, "false");
					}
				} catch (Exception e) {
					// Exceptions are only printed, so a failure before the request is posted
					// leaves the listener without a reply.
					e.printStackTrace();
				}
			}
		});
		mUpdater.start();
	}
	
}
