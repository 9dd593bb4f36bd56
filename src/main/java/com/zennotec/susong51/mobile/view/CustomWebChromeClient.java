/*
 * Shows a page's JavaScript alert as a native dialog with the app's alert title, confirming the
 * JsResult on OK and cancelling it when the dialog is cancelled.
 */
package com.zennotec.susong51.mobile.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zennotec.susong51.mobile.R;

/**
 * 网页中的 alert 以本地对话框显示
 */
public class CustomWebChromeClient extends WebChromeClient {

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(view.getContext())
				.setTitle(R.string.view_alert_title)
				.setMessage(message)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.show();
		// Returning true tells WebView the alert is handled here, so it shows no dialog of its own
		// and waits for confirm or cancel.
		return true;
	}
}
