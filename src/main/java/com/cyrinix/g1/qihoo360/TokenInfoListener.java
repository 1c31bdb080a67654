package com.cyrinix.g1.qihoo360;

/**
 * Receives the token from TokenInfoTask on the main thread; null on failure.
 */
public interface TokenInfoListener {
	public void onGotTokenInfo(TokenInfo tokenInfo);
}
