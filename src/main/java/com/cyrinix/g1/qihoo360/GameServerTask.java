package com.cyrinix.g1.qihoo360;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * A GET to the game's own server on a worker thread; the JSON body of a 200 answer, or null on any
 * failure, is handed to onAnswer on the main thread.
 */
abstract class GameServerTask {

	static final String SERVER = "https://pay.game.example:8081/ServerList/qiHoo360/";

	/** params are names and values in turn. */
	void get(final String path, final String... params) {
		new Thread() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					StringBuilder url = new StringBuilder(SERVER + path);
					for (int i = 0; i < params.length; i += 2) {
						url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) > 0;) {
							body.write(buf, 0, n);
						}
						json = new JSONObject(body.toString("UTF-8"));
					}
					conn.disconnect();
				} catch (Exception e) {
					Log.w("GameServerTask", path, e);
				}
				final JSONObject answer = json;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onAnswer(answer);
					}
				});
			}
		}.start();
	}

	abstract void onAnswer(JSONObject json);
}
