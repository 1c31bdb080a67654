/*
 * Shared HTTP constants; each transaction constructor applies the timeout to the client.
 */
package com.evrovan.gamecenter.sdk.http;

public class Constants {

	public static final String BASE_URL_HTTP = "";
		
	public static final int HTTP_TIMEOUT = 30000;
		
}
