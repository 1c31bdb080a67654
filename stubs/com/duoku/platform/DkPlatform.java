package com.duoku.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the DuoKu channel's sign-in and billing SDK (a service that is not rebuilt). Login
 * answers from what is typed in its dialog (state 1021 on success); orders are always recorded
 * unpaid.
 */
public class DkPlatform {

	private static DkPlatform instance;
	public final Map<String, Boolean> orders = new LinkedHashMap<String, Boolean>();
	public DkPlatformSettings settings;
	public int screenOrientation = -1;
	private String uid;
	private String sessionId;
	private DkProCallbackListener.OnUserLogoutLister logoutListener;

	public static DkPlatform getInstance() {
		if (instance == null) {
			instance = new DkPlatform();
		}
		return instance;
	}

	public void init(Context ctx, DkPlatformSettings settings) {
		this.settings = settings;
	}

	public void dkSetScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	/** The stand-in holds no resources. */
	public void dkReleaseResource(Activity act) {
	}

	/** The login dialog: 登录 with the typed account (1021, or 1020 when empty), 取消 (1022). */
	public void dkLogin(Activity act, final DkProCallbackListener.OnLoginProcessListener listener) {
		final EditText account = new EditText(act);
		new AlertDialog.Builder(act).setTitle("百度多酷登录").setView(account).setCancelable(false)
				.setPositiveButton("登录", (dialog, which) -> {
					String name = account.getText().toString().trim();
					if (name.length() > 0) {
						uid = String.valueOf(Math.abs(name.hashCode()));
						sessionId = Long.toHexString(System.nanoTime());
					}
					listener.onLoginProcess(name.length() > 0 ? 1021 : 1020);
				})
				.setNegativeButton("取消", (dialog, which) -> listener.onLoginProcess(1022)).show();
	}

	public boolean dkIsLogined() {
		return uid != null;
	}

	public String dkGetSessionId() {
		return sessionId;
	}

	public String dkGetLoginUid() {
		return uid;
	}

	public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
		logoutListener = listener;
	}

	/** The account page: 注销 logs out, 返回 closes. */
	public void dkAccountManager(final Activity act) {
		new AlertDialog.Builder(act).setTitle("账号管理").setMessage("当前账号：" + uid)
				.setPositiveButton("返回", null)
				.setNegativeButton("注销", (dialog, which) -> dkLogout(act)).show();
	}

	public void dkLogout(Activity act) {
		uid = null;
		sessionId = null;
		if (logoutListener != null) {
			logoutListener.onUserLogout();
		}
	}

	/** The charge centre: records the order and answers when the player leaves it. */
	public void dkUniPayForCoin(Activity act, int rate, String coinName, String orderSerial, int money,
			String extra, final DkProCallbackListener.OnExitChargeCenterListener listener) {
		orders.put(orderSerial, false);
		new AlertDialog.Builder(act).setTitle("充值中心").setCancelable(false)
				.setMessage(money + "元 = " + money * rate + coinName + "（" + extra + "），未支付")
				.setPositiveButton("返回游戏", (dialog, which) -> listener.onExitChargeCenter(false)).show();
	}
}
