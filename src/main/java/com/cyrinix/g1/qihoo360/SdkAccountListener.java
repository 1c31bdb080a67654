package com.cyrinix.g1.qihoo360;

/**
 * Receives the outcome of the 360 login and account-switch screens.
 */
public interface SdkAccountListener {
	public void onGotAuthorizationCode(String authorizationCode);

	public void onGotError(int error);
}
