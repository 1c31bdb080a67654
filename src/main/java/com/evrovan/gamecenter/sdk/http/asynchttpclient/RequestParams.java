/*
 * Collects text and stream parameters in insertion order and renders them two ways. toString gives
 * the form-encoded text used for GET and for a POST with no streams. Once any stream is present,
 * writeTo emits a multipart body instead. getContentType and writeTo branch on the same emptiness
 * check, so the header matches the body.
 */
package com.evrovan.gamecenter.sdk.http.asynchttpclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数。文本参数按表单编码（GET 时拼在地址后）；带输入流参数的 POST 以 multipart/form-data 发送。
 */
public class RequestParams {

	/**
	 * Shared by the content type, every part header and the closing line; all three must use the
	 * same value.
	 */
	private static final String BOUNDARY = "AsyncHttpClientBoundary7d8f3a";

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, StreamPart> streamParams = new LinkedHashMap<String, StreamPart>();

	/** A null key or value is ignored. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, InputStream stream) {
		put(key, stream, null);
	}

	public void put(String key, InputStream stream, String fileName) {
		put(key, stream, fileName, null);
	}

	public void put(String key, InputStream stream, String fileName, String contentType) {
		// A null key or stream is dropped, and a missing file name or type gets a default; putting
		// an existing key replaces its part but keeps its original position.
		if (key != null && stream != null) {
			streamParams.put(key, new StreamPart(stream, fileName == null ? "nofilename" : fileName,
					contentType == null ? "application/octet-stream" : contentType));
		}
	}

	/**
	 * Removes from both maps because text and stream values are kept apart and the same key may be
	 * present in each.
	 */
	public void remove(String key) {
		urlParams.remove(key);
		streamParams.remove(key);
	}

	/** The text parameters, form-encoded: a=1&b=2. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				// The separator goes before every pair but the first: {a=1, b="x y"} gives
				// a=1&b=x+y.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	String getContentType() {
		return streamParams.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + BOUNDARY;
	}

	/** Writes the POST body in the form getContentType() names. */
	void writeTo(OutputStream out) throws IOException {
		if (streamParams.isEmpty()) {
			out.write(toString().getBytes("UTF-8"));
			return;
		}
		// In multipart form text values are written raw as UTF-8, not URL-encoded as in toString.
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			writePart(out, "name=\"" + e.getKey() + "\"", "text/plain; charset=UTF-8");
			out.write((e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		byte[] buf = new byte[4096];
		for (Map.Entry<String, StreamPart> e : streamParams.entrySet()) {
			StreamPart p = e.getValue();
			writePart(out, "name=\"" + e.getKey() + "\"; filename=\"" + p.fileName + "\"", p.contentType);
			// Each stream is read to its end and is not closed here; a second writeTo would send
			// that part empty.
			for (int n; (n = p.stream.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static void writePart(OutputStream out, String disposition, String contentType) throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition
				+ "\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
	}

	private static class StreamPart {
		final InputStream stream;
		final String fileName;
		final String contentType;

		StreamPart(InputStream stream, String fileName, String contentType) {
			this.stream = stream;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}
}
