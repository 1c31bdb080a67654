/*
 * Constant content URI used to query the device's SMS provider.
 */
package com.evrovan.gamecenter.sdk.bean;

import android.net.Uri;

/**
 * 短信内容提供者的地址。
 */
public interface SMS {

	Uri CONTENT_URI = Uri.parse("content://sms");
}
