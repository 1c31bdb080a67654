/*
 * Holds one HttpClient for all callers; its thread-safe connection manager, built from a default
 * client's params and scheme registry, lets several threads execute requests at once.
 */
package com.evrovan.gamecenter.sdk.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * HttpUtils 用的共享 HttpClient（线程安全的连接管理器）。
 */
public class HttpManager {

	private static final DefaultHttpClient client;

	static {
		DefaultHttpClient plain = new DefaultHttpClient();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(plain.getParams(),
				plain.getConnectionManager().getSchemeRegistry()), plain.getParams());
	}

	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}
