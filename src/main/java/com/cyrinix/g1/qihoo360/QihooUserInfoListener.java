package com.cyrinix.g1.qihoo360;

/**
 * Receives the 360 user from QihooUserInfoTask on the main thread; null on failure.
 */
public interface QihooUserInfoListener {
	public void onGotUserInfo(QihooUserInfo userInfo);
}
