package com.evrovan.gamecenter.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 工具方法：接口签名、账号历史、渠道号、设备与版本信息、文字处理。
 */
public class GameUtil {

	private static final String PREFS_NAME = "game_sdk_accounts";
	private static final String KEY_ACCOUNTS = "accounts";
	private static final String META_SOURCE_ID = "sogou_source_id";
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
	private static final Pattern UPPER_CASE = Pattern.compile("[A-Z]");

	private static String sourceId;

	/** 本地保存的账号。type 0 为快速注册账号，1 为普通账号。 */
	public static class GameAccount {
		public int type;
		public String name;
		public String pwd;

		public GameAccount() {
		}

		public GameAccount(int type, String name, String pwd) {
			this.type = type;
			this.name = name;
			this.pwd = pwd;
		}

		@Override
		public String toString() {
			return "GameAccount [type=" + type + ", name=" + name + "]";
		}
	}

	/** 点击文字时回调 onClick(View)。 */
	public static abstract class FeedbackListener extends ClickableSpan {
	}

	/** api_token: MD5.crypt(the sorted "key=value" entries joined with '&', then the app key appended). */
	public static String getSig(SortedSet<String> params) {
		return MD5.crypt(TextUtils.join("&", params) + SogouGamePlatform.getInstance().getAppInfo().appKey);
	}

	/** Appends Constants.ACCOUNT_SUFFIX unless the name is null or already has an '@'. */
	public static String addSuffix(String name) {
		return name == null || name.contains("@") ? name : name + Constants.ACCOUNT_SUFFIX;
	}

	public static String getThridUserName(String uid, String provider) {
		return uid + "@" + provider;
	}

	/** The channel id: meta-data sogou_source_id of the application, "0" without it; cached. */
	public static String getSourceId(Context ctx) {
		if (sourceId == null) {
			String id = "0";
			try {
				Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				if (meta != null && meta.get(META_SOURCE_ID) != null) {
					id = String.valueOf(meta.get(META_SOURCE_ID));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			sourceId = id;
		}
		return sourceId;
	}

	/** null makes the next getSourceId read the meta-data again. */
	public static void setSourceId(String id) {
		sourceId = id;
	}

	/** The udid sent to the server: ANDROID_ID, never null. */
	public static String getSerialNumber(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "0000000000000000" : id;
	}

	public static String getDeviceId(Context ctx) {
		return getSerialNumber(ctx);
	}

	/** May be null. */
	public static String getNativePhoneNumber(Context ctx) {
		return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
	}

	public static String getVersionName(Context ctx) throws PackageManager.NameNotFoundException {
		return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
	}

	public static int getVersionCode(Context ctx) throws PackageManager.NameNotFoundException {
		return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
	}

	/** Ends with a separator. */
	public static String getUpdateDirectory(Context ctx) {
		return Constants.DOWNLOAD_CACHE_PATH;
	}

	/** Creates the update directory; false when it cannot be made. */
	public static boolean checkUpdateDirectory(Context ctx) {
		File dir = new File(getUpdateDirectory(ctx));
		return dir.isDirectory() || dir.mkdirs();
	}

	public static String getApkPath(Context ctx) {
		return ctx.getApplicationInfo().sourceDir;
	}

	/** MD5 of the installed apk, or null. */
	public static String getGameMd5(Context ctx) {
		return MD5.checkSum(getApkPath(ctx));
	}

	/** Saved accounts, newest first; never null. */
	public static List<GameAccount> getUsers(Context ctx) {
		List<GameAccount> users = new ArrayList<GameAccount>();
		try {
			JSONArray ja = new JSONArray(prefs(ctx).getString(KEY_ACCOUNTS, "[]"));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject o = ja.getJSONObject(i);
				users.add(new GameAccount(o.getInt("type"), o.optString("name", null), o.optString("pwd", null)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/** Same list as getUsers: the latest login is at index 0. */
	public static List<GameAccount> getUserHistory(Context ctx) {
		return getUsers(ctx);
	}

	/** Puts the account first, replacing any saved account of the same name (compared with addSuffix). */
	public static synchronized void saveAccountInfo(Context ctx, GameAccount account) {
		String key = addSuffix(account.name);
		List<GameAccount> users = getUsers(ctx);
		users.add(0, account);
		JSONArray ja = new JSONArray();
		try {
			for (int i = 0; i < users.size(); i++) {
				GameAccount a = users.get(i);
				if (i == 0 || !TextUtils.equals(key, addSuffix(a.name))) {
					ja.put(new JSONObject().put("type", a.type).put("name", a.name).put("pwd", a.pwd));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs(ctx).edit().putString(KEY_ACCOUNTS, ja.toString()).commit();
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** True when the text has any Chinese character. */
	public static boolean isChinese(String s) {
		return CHINESE.matcher(s).find();
	}

	/** True when the text has any letter A-Z. */
	public static boolean isUpperCase(String s) {
		return UPPER_CASE.matcher(s).find();
	}

	/** Red text for Html.fromHtml. */
	public static String redFontString(String s) {
		return "<font color=\"red\">" + s + "</font>";
	}

	public static String redFontString(int i) {
		return redFontString(String.valueOf(i));
	}

	public static int dip2px(Context ctx, float dip) {
		return (int) (dip * DisplayUtil.getScale(ctx) + 0.5f);
	}

	/** Shows text as one clickable link that calls listener.onClick(widget). */
	public static void linksFeedbackPage(Context ctx, TextView tv, String text, FeedbackListener listener) {
		SpannableString link = new SpannableString(text);
		link.setSpan(listener, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(link);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
