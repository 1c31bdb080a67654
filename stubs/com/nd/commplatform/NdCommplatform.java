package com.nd.commplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdLoginStatus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the 91 channel's sign-in and billing SDK (a service that is not rebuilt). Login
 * answers from what is typed in its dialog; orders are always recorded unpaid.
 */
public class NdCommplatform {

	public static final int LOGIN_FAILED = -100;
	public static final int LOGIN_CANCELLED = -12;
	private static NdCommplatform instance;
	public final Map<String, Boolean> orders = new LinkedHashMap<String, Boolean>();
	private NdLoginStatus status = NdLoginStatus.UnLogin;
	private String loginUin;
	private String sessionId;
	private int screenOrientation;

	public static NdCommplatform getInstance() {
		if (instance == null) {
			instance = new NdCommplatform();
		}
		return instance;
	}

	public boolean isLogined() {
		return status != NdLoginStatus.UnLogin;
	}

	public String getLoginUin() {
		return loginUin;
	}

	public String getSessionId() {
		return sessionId;
	}

	public NdLoginStatus ndGetLoginStatus() {
		return status;
	}

	public void ndInit(Context ctx, NdAppInfo appInfo, final OnInitCompleteListener listener) {
		final int code = appInfo.getAppId() > 0 ? 0 : -1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.complete(code);
			}
		});
	}

	/**
	 * The orientation is only stored; the stub's dialogs and toasts never follow it.
	 */
	public void ndSetScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	/** The login dialog: 登录 with the typed account, 游客 as a guest, 取消. */
	public void ndLoginEx(Context ctx, final NdMiscCallbackListener.OnLoginProcessListener listener) {
		final EditText account = new EditText(ctx);
		new AlertDialog.Builder(ctx).setTitle("91账号登录").setView(account).setCancelable(false)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = account.getText().toString().trim();
						listener.finishLoginProcess(name.length() == 0 ? LOGIN_FAILED
								: login(NdLoginStatus.AccountLogin, name));
					}
				})
				.setNeutralButton("游客", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.finishLoginProcess(login(NdLoginStatus.GuestLogin, "guest"));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.finishLoginProcess(LOGIN_CANCELLED);
					}
				}).show();
	}

	/**
	 * Unlike the 91 SDK, no password or server check is made: any non-empty name signs in, the uin
	 * is the absolute value of the name's hash, and every guest shares the uin made from "guest".
	 */
	private int login(NdLoginStatus newStatus, String name) {
		status = newStatus;
		loginUin = String.valueOf(Math.abs(name.hashCode()));
		sessionId = Long.toHexString(System.nanoTime());
		return 0;
	}

	/** The account page: 注销 logs out, 返回 keeps the account; either way the page closes. */
	public void ndEnterAccountManage(Context ctx, final NdMiscCallbackListener.OnLoginProcessListener listener) {
		new AlertDialog.Builder(ctx).setTitle("账号管理").setMessage("当前账号：" + loginUin)
				.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.finishLoginProcess(0);
					}
				})
				.setNegativeButton("注销", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						status = NdLoginStatus.UnLogin;
						loginUin = null;
						sessionId = null;
						listener.finishLoginProcess(LOGIN_CANCELLED);
					}
				}).show();
	}

	/**
	 * Opens no payment page; the order is stored unpaid and 0 is returned.
	 */
	public int ndUniPayForCoin(String cooOrderSerial, int ret, String payDescription, Context ctx) {
		orders.put(cooOrderSerial, false);
		Toast.makeText(ctx, "未支付：" + payDescription, Toast.LENGTH_SHORT).show();
		return 0;
	}

	public int ndEnterPlatform(int flag, Context ctx) {
		return page(ctx, "91平台");
	}

	public int ndEnterAppBBS(Context ctx, int flag) {
		return page(ctx, "91论坛");
	}

	public int ndUserFeedback(Context ctx) {
		return page(ctx, "91反馈");
	}

	/**
	 * The 91 platform, forum and feedback pages are not opened; each entry only shows a toast with
	 * the page name and returns 0.
	 */
	private int page(Context ctx, String name) {
		Toast.makeText(ctx, name, Toast.LENGTH_SHORT).show();
		return 0;
	}

	public void ndPause(final NdPageCallbackListener.OnPauseCompleteListener listener) {
		new AlertDialog.Builder(listener.activity).setTitle("暂停").setCancelable(false)
				.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onComplete();
					}
				}).show();
	}

	public void ndExit(final NdPageCallbackListener.OnExitCompleteListener listener) {
		new AlertDialog.Builder(listener.activity).setTitle("退出游戏")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onComplete();
					}
				})
				.setNegativeButton("取消", null).show();
	}
}
