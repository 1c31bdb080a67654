package com.evrovan.gamecenter.sdk.http;

/**
 * 把本地错误码转换成给用户看的提示。
 */
public class HttpErrorUtil {

	/**
	 * @return the message for -2 (request failed), -3 (bad data), -4 (connection failed) or
	 *         -5 (no network); defaultMsg for any other code
	 */
	public static String getErrorMsg(int code, String defaultMsg) {
		switch (code) {
		case -2:
			return "请求失败，请稍后重试";
		case -3:
			return "数据解析错误";
		case -4:
			return "网络连接失败，请稍后重试";
		case -5:
			return "网络不可用，请检查网络设置";
		default:
			return defaultMsg;
		}
	}
}
