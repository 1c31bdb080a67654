/*
 * Bean for the signed-in account; userId is boxed, so it stays null until set.
 */
package com.evrovan.gamecenter.sdk.bean;

/**
 * 当前登录用户：服务端返回的用户 id 与 session key，以及显示用的账号名。
 */
public class UserInfo {

	private Long userId;
	private String sessionKey;
	/**
	 * AlipayFragment checks this after a successful payment and, when it is true, sends the user
	 * on to complete the account.
	 */
	private boolean expressUser;
	private String user;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public boolean isExpressUser() {
		return expressUser;
	}

	public void setExpressUser(boolean expressUser) {
		this.expressUser = expressUser;
	}

	public String getUser() {
		return user;
	}

	/** Returns this, so it can be chained into setUserInfo. */
	public UserInfo setUser(String user) {
		this.user = user;
		return this;
	}
}
