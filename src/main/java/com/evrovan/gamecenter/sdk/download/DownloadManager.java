package com.evrovan.gamecenter.sdk.download;

import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载：每个下载一个工作线程，进度按 1% 一步回调。所有回调都异步投递到主线程。
 */
public abstract class DownloadManager {

	private static final int STATE_STARTED = 1, STATE_FINISHED = 2, STATE_ABORTED = 3, STATE_ERROR = 4;

	private final Handler mainHandler;
	private final ConcurrentHashMap<String, Download> downloads = new ConcurrentHashMap<String, Download>();

	/** A running download. */
	public static class Download {
		final String url;
		final OutputStream out;
		volatile boolean stopped;

		Download(String url, OutputStream out) {
			this.url = url;
			this.out = out;
		}
	}

	public DownloadManager(Context ctx) {
		mainHandler = new Handler(ctx.getMainLooper());
	}

	public abstract void onStateChange(String url, int state, String message);

	/** Called once for each percent from 1 to 100. */
	public abstract void onProgressUpdate(String url, int percent);

	public abstract void onFinished(String url);

	/** After stopDownload ended a download; reports the state change. */
	public void onAborted(String url) {
		onStateChange(url, STATE_ABORTED, "aborted");
	}

	/** When a download failed; reports the state change. */
	public void onError(String url, int state, String err) {
		onStateChange(url, state, err);
	}

	/** Ends a running download, which then reports onAborted; does nothing otherwise. */
	public void stopDownload(String url) {
		Download d = downloads.remove(url);
		if (d != null) {
			d.stopped = true;
		}
	}

	/** The running download of url, or null. */
	public Download lookupDownload(String url) {
		return downloads.get(url);
	}

	/**
	 * Creates destPath and downloads url into it on a worker thread.
	 * 
	 * @throws IOException when destPath cannot be created
	 */
	public void startDownload(String url, String destPath) throws IOException {
		final Download d = new Download(url, new FileOutputStream(destPath));
		downloads.put(url, d);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(d);
			}
		}, "DownloadManager").start();
	}

	private void download(final Download d) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onStateChange(d.url, STATE_STARTED, "started");
			}
		});
		int percent = 0;
		try {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(d.url).openConnection();
				int status = conn.getResponseCode();
				if (status >= 300) {
					throw new IOException("HTTP " + status);
				}
				long total = conn.getContentLength();
				long done = 0;
				InputStream in = conn.getInputStream();
				try {
					byte[] buf = new byte[8192];
					for (int n; !d.stopped && (n = in.read(buf)) != -1;) {
						d.out.write(buf, 0, n);
						done += n;
						percent = progress(d.url, percent, total > 0 ? (int) (done * 100 / total) : 0);
					}
				} finally {
					in.close();
				}
			} finally {
				d.out.close();
			}
		} catch (final IOException e) {
			downloads.remove(d.url, d);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onError(d.url, STATE_ERROR, e.toString());
				}
			});
			return;
		}
		if (d.stopped) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onAborted(d.url);
				}
			});
			return;
		}
		downloads.remove(d.url, d);
		progress(d.url, percent, 100);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onStateChange(d.url, STATE_FINISHED, "finished");
			}
		});
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onFinished(d.url);
			}
		});
	}

	/** Reports each step after done up to percent; returns the new progress. */
	private int progress(final String url, int done, int percent) {
		for (int p = done + 1; p <= percent; p++) {
			final int step = p;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(url, step);
				}
			});
		}
		return Math.max(done, percent);
	}
}
