/*
 * Mutable holder for a new client version: the integer code, display name, package download
 * address and package size in bytes. The int fields read 0 and the Strings null until set.
 */
package com.zennotec.susong51.mobile.pojo;

/**
 * @Description: 客户端新版本信息
 */
public class VersionInfo {

	private int versionCode;		// 版本号（与AndroidManifest的versionCode比较）
	private String versionName;		// 版本名称
	private String downloadUrl;		// 安装包下载地址
	/**
	 * An int holds sizes up to Integer.MAX_VALUE bytes, about 2 GiB.
	 */
	private int installSize;		// 安装包大小（字节）

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getInstallSize() {
		return installSize;
	}

	public void setInstallSize(int installSize) {
		this.installSize = installSize;
	}
}
