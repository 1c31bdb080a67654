package com.cyrinix.g1.qihoo360;

import android.text.TextUtils;

/**
 * The signed-in 360 user: the id is the game's uid and pay user id, the name is shown on pay.
 */
public class QihooUserInfo {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}
}
