/*
 * Stand-in for the Umeng social share SDK: the share service. It keeps the share content set
 * by the app; there are no share platforms here, so openShare shows that content in a plain
 * dialog where the SDK would show its share board.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

public class UMSocialService {

	private String shareContent = null;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		new AlertDialog.Builder(activity).setTitle("分享").setMessage(shareContent)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
