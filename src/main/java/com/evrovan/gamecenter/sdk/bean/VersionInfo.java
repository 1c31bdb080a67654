/*
 * Result of a version check, filled through setters. versionName and versionCode can be set but
 * not read back.
 */
package com.evrovan.gamecenter.sdk.bean;

/**
 * 版本检查结果。
 */
public class VersionInfo {

	private boolean shouldUpdate;
	private String versionName;
	private int versionCode;
	private String downloadUrl;
	private String updateInfo;
	/**
	 * Boxed so that "absent" differs from false; a caller must check for null before unboxing
	 * getIsForceUpdate.
	 */
	private Boolean isForceUpdate;
	/**
	 * A primitive, so it reads false when never set, unlike isForceUpdate.
	 */
	private boolean incrementalUpdates;
	private String checkSum;

	/**
	 * Named with a get prefix, while the other boolean getter, isIncrementalUpdates, uses is.
	 */
	public boolean getShouldUpdate() {
		return shouldUpdate;
	}

	public void setShouldUpdate(boolean shouldUpdate) {
		this.shouldUpdate = shouldUpdate;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	/** null when the server did not say. */
	public Boolean getIsForceUpdate() {
		return isForceUpdate;
	}

	public void setIsForceUpdate(Boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public boolean isIncrementalUpdates() {
		return incrementalUpdates;
	}

	public void setIncrementalUpdates(boolean incrementalUpdates) {
		this.incrementalUpdates = incrementalUpdates;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
}
