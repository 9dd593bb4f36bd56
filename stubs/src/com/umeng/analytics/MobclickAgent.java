/*
 * Stand-in for the Umeng analytics SDK: MobclickAgent. No statistics are collected or sent;
 * session and event calls do nothing, reportError only writes the error to the log, and the
 * online configuration is never fetched (the listener receives nothing).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void reportError(Context context, String error) {
		Log.w(TAG, error);
	}

	public static void reportError(Context context, Throwable e) {
		Log.w(TAG, e);
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
	}

	/**
	 * There is no configuration server here, so no data is ever delivered to the listener.
	 */
	public static void updateOnlineConfig(Context context) {
	}
}
