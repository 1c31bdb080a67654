/*
 * Two-field bean with no checks; both values stay null until set.
 */
package com.evrovan.gamecenter.sdk.bean;

/**
 * 图片验证码：图片地址和提交时带回的验证码 id。
 */
public class Captcha {

	private String url;
	private String captchaId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCaptchaId() {
		return captchaId;
	}

	public void setCaptchaId(String captchaId) {
		this.captchaId = captchaId;
	}
}
