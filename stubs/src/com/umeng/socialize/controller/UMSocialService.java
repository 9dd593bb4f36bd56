/*
 * Stand-in for the Umeng social share SDK: the share service. It keeps the share content set
 * by the app; there are no share platforms here, so openShare shows nothing.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

public class UMSocialService {

	private String shareContent = null;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void openShare(Activity activity, boolean forceLogin) {
	}
}
