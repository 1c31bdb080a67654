package com.cyrinix.g1.qihoo360;

/**
 * The 360 access token and the refresh token that renews it, as the game's server hands them out.
 */
public class TokenInfo {

	private final String accessToken;
	private final String refreshToken;

	public TokenInfo(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
