package com.duoku.platform;

/** Stand-in for the DuoKu SDK's settings (the SDK is not rebuilt); it keeps what the game sets. */
public class DkPlatformSettings {

	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	public enum GameCategory {
		ONLINE_Game
	}

	public GameCategory gameCategory;
	public String appId;
	public String appKey;

	public void setGameCategory(GameCategory category) {
		gameCategory = category;
	}

	public void setmAppid(String id) {
		appId = id;
	}

	public void setmAppkey(String key) {
		appKey = key;
	}
}
