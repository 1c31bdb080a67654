/*
 * Holds three fixed integer id constants, numbered 0 through 2.
 */
package com.evrovan.gamecenter.sdk.alipay;

/**
 * 接口id
 */

public final class AlixId {
	public static final int BASE_ID = 0;
	public static final int RQF_PAY = 1;
	public static final int RQF_INSTALL_CHECK = 2;
}
