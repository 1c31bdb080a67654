package com.evrovan.gamecenter.sdk.bean;

/**
 * 接入游戏的信息：游戏 id、签名用的 app key 和游戏名。
 */
public class SogouAppInfo {

	public int gid;
	public String appKey;
	public String gameName;

	public int getGid() {
		return gid;
	}

	public String getGameName() {
		return gameName;
	}
}
