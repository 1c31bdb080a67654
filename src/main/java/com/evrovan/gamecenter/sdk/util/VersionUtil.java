/*
 * Drives the in-app update flow. checkVesionCallBack receives a VersionInfo, stores the download
 * URL, file name and update mode, and shows an update dialog. dialogOnClickListener then starts a
 * DownloadManager download and opens a progress dialog. The download callbacks either install the
 * downloaded APK, or merge a patch into the installed APK and install it if its MD5 matches. The
 * fields are shared across these callbacks, so the version callback must run before any dialog
 * click. Every outcome is reported through versionCallbackListener.checkVersionProcess using the
 * numeric codes below.
 */
package com.evrovan.gamecenter.sdk.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.bean.VersionInfo;
import com.evrovan.gamecenter.sdk.download.DownloadManager;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.listener.VersionCallbackListener;
import com.evrovan.gamecenter.sdk.service.UserService;

import java.io.File;
import java.io.IOException;

/* 版本更新类 */
public class VersionUtil {

	private Context ctx;
	private String downloadUrl;
	private String fileName;
	private boolean isIncrementalUpdates;
	private VersionCallbackListener versionCallbackListener;
	/**
	 * The VersionInfo is kept after the check so that the download-finished handler can compare
	 * the merged APK against its checksum.
	 */
	VersionInfo vi = null;

	/**
	 * Status codes passed to checkVersionProcess, each together with a message string.
	 */
	public static int BEGIN_UPDATE = 1001, END_UPDATE = 1002,
			HAS_UPDATE = 1003, NO_UPDATE = 1004, CANCEL_UPDATE = 1005,
			CANCEL_UPDATE_TO_ERROR = 1006;

	private ProgressDialog mProgressDialog;
	/**
	 * Maximum value of the progress bar.
	 */
	private static int MAX_PROGRESS = 100;

	public VersionUtil(Context ctx, VersionCallbackListener versionCallbackListener) {
		this.ctx = ctx;
		this.versionCallbackListener = versionCallbackListener;
	}

	/**
	 * Any failure, and any null data, is reported as NO_UPDATE, so the listener cannot tell a
	 * failed check apart from an up-to-date one.
	 */
	public HttpCallback checkVesionCallBack = new HttpCallback() {

		@Override
		public void onSuccess(int code, String msg, Object data) {
			super.onSuccess(code, msg, data);
			Log.i("checkVersion", "checkVersion call back success code:" + code
					+ " data:" + data);
			if (data == null) {
				versionCallbackListener.checkVersionProcess(NO_UPDATE, "false");
				Log.i("checkVersion", "checkVersion call back success code:"
						+ NO_UPDATE);
				return;
			}
			vi = (VersionInfo) data;
			boolean shouldUpdate = vi.getShouldUpdate();
			Log.i("checkVersion",
					"checkVersion call back success , shouldUpdate:"
							+ shouldUpdate);
			if (shouldUpdate) {
				// These fields are read later by the click handler and by the download callbacks.
				downloadUrl = vi.getDownloadUrl();
				isIncrementalUpdates = vi.isIncrementalUpdates();
				fileName = parseFileNameFromUrl(downloadUrl);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("版本更新公告：");
				builder.setMessage(vi.getUpdateInfo());
				// A null force flag is treated as optional.
				boolean isForeUpdate = vi.getIsForceUpdate() == null ? false
						: vi.getIsForceUpdate();
				// For a forced update the Cancel button is omitted, and setCancelable(false) below
				// stops back-key dismissal, so the update button is the only way out.
				if (!isForeUpdate) {
					builder.setNegativeButton("取消", dialogOnClickListener);
				}

				if (vi.isIncrementalUpdates()) {
					builder.setPositiveButton("增量更新", dialogOnClickListener);
				} else {
					builder.setPositiveButton("更新", dialogOnClickListener);
				}
				builder.create();
				builder.setCancelable(false);
				builder.show();
				versionCallbackListener.checkVersionProcess(HAS_UPDATE, "true");
				Log.i("checkVersion",
						"checkVersion call back success , shouldUpdate:"
								+ shouldUpdate + " code:" + HAS_UPDATE);
			} else {
				versionCallbackListener.checkVersionProcess(NO_UPDATE, "false");
				Log.i("checkVersion",
						"checkVersion call back success , shouldUpdate:"
								+ shouldUpdate + " code:" + NO_UPDATE);
			}

		}

		@Override
		public void onFailure(int code, String msg, Object data) {
			super.onFailure(code, msg, data);
			versionCallbackListener.checkVersionProcess(NO_UPDATE, "false");
			Log.i("checkVersion", "checkVersion call back success  code:" + NO_UPDATE);
		}

	};// end CheckVersionCallBack

	/**
	 * BUTTON1 and BUTTON2 are the platform's positive and negative buttons, meaning update and
	 * cancel.
	 */
	private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON1) {
				versionCallbackListener.checkVersionProcess(BEGIN_UPDATE,
						"游戏开始更新！");
				Log.i("checkVersion", "checkVersion call back success , code:"
						+ BEGIN_UPDATE);
				DownloadManager mManager = new DownloadManager(ctx) {
					@Override
					public void onStateChange(String url, int state,
							String message) {

						Logger.i("DownloadManager", "State change for: " + url
								+ " [state=" + state + ", msg=" + message + "]");

					}

					@Override
					public void onProgressUpdate(String url, int percent) {
						Log.i("DownloadManager", "Progress update for: " + url
								+ " [percent=" + percent + "]");
						// Each callback advances the bar by one step, whatever the percent value
						// is, so it reaches MAX_PROGRESS only after 100 updates.
						mProgressDialog.incrementProgressBy(1);
					}

					@Override
					public void onFinished(String url) {
						Logger.i("DownloadManager", "Download finished for: "
								+ url + "...");
						// If the progress dialog was never created, a finished download triggers
						// no install.
						if (null != mProgressDialog) {
							String patchFileName = GameUtil
									.getUpdateDirectory(ctx) + fileName;
							if (!isIncrementalUpdates) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(
										patchFileName)),
										"application/vnd.android.package-archive");
								ctx.startActivity(intent);

								mProgressDialog.dismiss();
								versionCallbackListener.checkVersionProcess(
										END_UPDATE, "游戏更新结束！");
								Log.i("checkVersion",
										"checkVersion call back success , code:"
												+ END_UPDATE);
							} else {
								// apk合并
								Logger.i("DownloadManager",
										"Incremental upgrade start");
								// The merge output sits beside the patch. For example, <update
								// dir>/game.patch produces <update dir>/game.patch_merge.apk.
								String newFilePath = patchFileName
										+ "_merge.apk";

								File f = new File(newFilePath);
								if (!f.exists()) {
									try {
										f.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								// Arguments are passed in order: the installed APK path, the
								// merged output path, then the downloaded patch path.
								PatchUtils.patch(
										GameUtil.getApkPath(ctx),
										newFilePath, patchFileName);
								Logger.i("DownloadManager",
										"Incremental upgrade bspatch end");
								// The merged file is installed only if its checksum equals the one
								// from VersionInfo. A missing checksum counts as a mismatch.
								String checksum = MD5.checkSum(newFilePath);
								// 比较校验码
								if (null != vi && null != vi.getCheckSum()
										&& vi.getCheckSum().equals(checksum)) {
									Logger.i("DownloadManager",
											"Incremental upgrade merge ok!");
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setDataAndType(
											Uri.fromFile(new File(
													newFilePath)),
											"application/vnd.android.package-archive");
									ctx.startActivity(intent);
									mProgressDialog.dismiss();
									versionCallbackListener
											.checkVersionProcess(END_UPDATE,
													"游戏更新结束！");
								} else {
									Logger.i("DownloadManager",
											"Incremental upgrade merge error");
									mProgressDialog.dismiss();
									// On a mismatch the version check is run again with false as
									// its last argument.
									UserService.getInstance().checkVersionInner(ctx,
											versionCallbackListener, false);
								}
							}
						}
					}

					@Override
					public void onAborted(String url) {
						super.onAborted(url);
						mProgressDialog.dismiss();
						versionCallbackListener.checkVersionProcess(NO_UPDATE, "false");
					}
					
					@Override
					public void onError(String url, int state, String err) {
						super.onError(url, state, err);
						// Stops the download before reporting NO_UPDATE.
						super.stopDownload(url);
						mProgressDialog.dismiss();
						versionCallbackListener.checkVersionProcess(NO_UPDATE, "false");
					}
				};
				// A null or blank URL skips the download and reports NO_UPDATE after a toast.
				if (null != downloadUrl && !"".equals(downloadUrl.trim())) {
					DownloadManager.Download dl = mManager.lookupDownload(downloadUrl);
					// If a download for this URL already exists, no new one is started, but a
					// fresh progress dialog is still shown.
					if (dl == null) {
						try {
							String path = GameUtil.getUpdateDirectory(ctx)
									+ fileName;
							mManager.startDownload(downloadUrl, path);
							Logger.d("Download Manager", "Begin download path:"
									+ path);
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("Download Manager", "Crap", e);
							versionCallbackListener.checkVersionProcess(NO_UPDATE, "false");
							return;
						}
					}
					// The progress dialog is created only after the download has been registered,
					// so early callbacks may run before mProgressDialog exists.
					dialog.dismiss();
					mProgressDialog = new ProgressDialog(ctx);
					mProgressDialog.setTitle("下载中...");
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setMax(MAX_PROGRESS);
					mProgressDialog.setMessage("路径:"
							+ Constants.DOWNLOAD_CACHE_PATH + fileName);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				} else {
					Toast.makeText(ctx, "下载地址解析错误！",
							Toast.LENGTH_LONG).show();
					versionCallbackListener.checkVersionProcess(NO_UPDATE, "false");
				}

			} else if (which == DialogInterface.BUTTON2) {
				// Cancel reports CANCEL_UPDATE and nothing else.
				dialog.dismiss();
				versionCallbackListener.checkVersionProcess(CANCEL_UPDATE,
						"false");
				Log.i("checkVersion", "checkVersion call back success , code:"
						+ CANCEL_UPDATE);
			}
		}
	};

	// 从url中解析出apk的文件名
	private String parseFileNameFromUrl(String url) {
		String[] paths;
		String tempName = null;
		if (null != url && !"".equals(url)) {
			// Splits the path on the platform separator and keeps the last piece. For example,
			// ".../files/game.apk" gives "game.apk". Trailing empty pieces are dropped, so "a/b/"
			// gives "b". A null or empty url gives null.
			paths = downloadUrl.split(File.separator);
			if (paths.length > 0) {
				tempName = paths[paths.length - 1];
			}
		}
		return tempName;
	}
}
