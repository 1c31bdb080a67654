/*
 * Holds eleven string fields, each with a getter and a setter. Nothing is checked or converted, so
 * every value reaches the pay screen exactly as the caller set it, and a field that was never set
 * reads back as null.
 */
package com.cyrinix.g1.qihoo360;

/**
 * What the 360 pay screen is opened with; every value is a string (the amount in fen).
 */
public class QihooPayInfo {

	private String accessToken;
	private String qihooUserId;
	/**
	 * Stored as text, so a caller that holds a number must format it first; because the amount is
	 * in fen, 6 yuan is set as "600".
	 */
	private String moneyAmount;
	/**
	 * Also kept as a string; this class does no arithmetic with moneyAmount or any other value.
	 */
	private String exchangeRate;
	private String productName;
	private String productId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String appExt1;

	/**
	 * Each getter returns the stored reference unchanged, which is null until the matching setter
	 * has run.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getQihooUserId() {
		return qihooUserId;
	}

	public void setQihooUserId(String qihooUserId) {
		this.qihooUserId = qihooUserId;
	}

	public String getMoneyAmount() {
		return moneyAmount;
	}

	public void setMoneyAmount(String moneyAmount) {
		this.moneyAmount = moneyAmount;
	}

	public String getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(String exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUserName() {
		return appUserName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getAppExt1() {
		return appExt1;
	}

	public void setAppExt1(String appExt1) {
		this.appExt1 = appExt1;
	}
}
