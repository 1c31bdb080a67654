/*
 * Runs each GET or POST on a daemon pool thread with one HttpURLConnection per request, and
 * reports through the handler's dispatch in a fixed order: onStart, then exactly one of onSuccess
 * or onFailure, then onFinish. Headers and timeout belong to the single shared instance, so a
 * change made by any caller applies to every later request. GET folds the parameters into the
 * query string; POST passes the body to RequestParams, which chooses the encoding.
 */
package com.evrovan.gamecenter.sdk.http.asynchttpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 共享的异步 HTTP 客户端：在线程池里用 HttpURLConnection 发送 GET/POST，结果交给
 * AsyncHttpResponseHandler。状态码 >= 300 算失败。头和超时对之后所有请求生效。
 */
public class AsyncHttpClient {

	private static final AsyncHttpClient INSTANCE = new AsyncHttpClient();

	/**
	 * The cached pool makes threads on demand with no cap, so a burst of requests runs
	 * concurrently; daemon threads do not keep the JVM alive.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpClient");
			t.setDaemon(true);
			return t;
		}
	});
	private final Map<String, String> headers = new ConcurrentHashMap<String, String>();
	/**
	 * Volatile so a setTimeout from one thread is seen by the pool threads; the 10000 ms default
	 * applies to both connect and read.
	 */
	private volatile int timeout = 10000;

	private AsyncHttpClient() {
	}

	public static AsyncHttpClient getInstance() {
		return INSTANCE;
	}

	/** Connect and read timeout in milliseconds. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		String query = params == null ? "" : params.toString();
		// Example: url "a?x=1" with params b=2 becomes "a?x=1&b=2"; null or empty params leave the
		// url unchanged.
		send(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// A non-null body is what marks the request as POST inside send, so null params become an
		// empty body rather than a GET.
		send(url, params == null ? new RequestParams() : params, handler);
	}

	/** body null means GET. */
	private void send(final String url, final RequestParams body, final AsyncHttpResponseHandler handler) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				handler.dispatch(new Runnable() {
					@Override
					public void run() {
						handler.onStart();
					}
				});
				String content = null;
				IOException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					for (Map.Entry<String, String> h : headers.entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", body.getContentType());
						OutputStream out = conn.getOutputStream();
						body.writeTo(out);
						out.close();
					}
					int status = conn.getResponseCode();
					// From 400 up the error stream is read so the server's error body reaches
					// onFailure; a 3xx reads the normal stream but still fails below.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					content = in == null ? null : read(in);
					conn.disconnect();
					if (status >= 300) {
						error = new IOException("HTTP " + status);
					}
				} catch (IOException e) {
					error = e;
				}
				final String result = content;
				final IOException failure = error;
				if (failure == null) {
					handler.dispatch(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(result);
						}
					});
				} else {
					handler.dispatch(new Runnable() {
						@Override
						public void run() {
							handler.onFailure(failure, result);
						}
					});
				}
				handler.dispatch(new Runnable() {
					@Override
					public void run() {
						handler.onFinish();
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
