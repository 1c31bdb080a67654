package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;

/**
 * Stand-in for the 360 SDK's entry point (the SDK is not rebuilt): starts ContainerActivity with
 * the intent and hands its answer to the callback. The app key is the manifest's
 * QHOPENSDK_APPKEY meta-data.
 */
public class Matrix {

	public static void execute(Context ctx, Intent intent, IDispatcherCallback callback) {
		invokeActivity(ctx, intent, callback);
	}

	public static void invokeActivity(Context ctx, Intent intent, IDispatcherCallback callback) {
		ContainerActivity.callback = callback;
		ctx.startActivity(intent);
	}

	public static String getAppKey(Context ctx) {
		try {
			return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
