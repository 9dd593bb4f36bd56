/*
 * Asks the user to confirm leaving the app. On confirmation it finishes the outermost activity of
 * the current chain, first returning to the main activity when that outermost activity is not the
 * task root.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zennotec.susong51.mobile.Susong51Activity_;

public class SysUtils {
	private final static String TAG = SysUtils.class.getSimpleName();

	/**
     * This class is non-instantiatable.
     */
	private SysUtils(){}
	
	public final static String PARAM_FLAG = "Flag";
	public final static int EXIT_APPLICATION = 1;
	
	public static void exit(final Activity activity){
		// Walks getParent() up to the topmost embedding activity, so the dialog and finish() act
		// on it rather than on an embedded child.
		final Activity rootActivity = getRootParent(activity);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(rootActivity);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setTitle("退出系统");
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!rootActivity.isTaskRoot()){
					Intent intent = new Intent(rootActivity, Susong51Activity_.class);
					// CLEAR_TOP with SINGLE_TOP removes the activities above an existing
					// Susong51Activity_ and hands it this intent; the Flag extra carries
					// EXIT_APPLICATION for it to read.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra(PARAM_FLAG, EXIT_APPLICATION);
					rootActivity.startActivity(intent);
				}
				rootActivity.finish();
			}
		});
		dialogBuilder.setNegativeButton("取消", null);
		dialogBuilder.create().show();
	}
	
	private static Activity getRootParent(Activity activity){
		if (activity.getParent() != null){
			return getRootParent(activity.getParent());
		} else {
			return activity;
		}
	}
}
