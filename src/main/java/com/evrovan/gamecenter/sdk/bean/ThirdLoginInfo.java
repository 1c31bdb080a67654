/*
 * Single public field; it is null until set.
 */
package com.evrovan.gamecenter.sdk.bean;

/**
 * 第三方登录的授权页地址。
 */
public class ThirdLoginInfo {

	public String url;
}
