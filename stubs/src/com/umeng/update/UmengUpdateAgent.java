/*
 * Stand-in for the Umeng update SDK: UmengUpdateAgent. There is no update server here: an
 * update check always answers that the app is current (status 1, no update info) to the
 * listener, on the main thread. The settings calls do nothing and no update dialog is shown.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/**
	 * The status for "no update is available".
	 */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener = null;

	private UmengUpdateAgent() {
	}

	public static void setDeltaUpdate(boolean deltaUpdate) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = updateListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
