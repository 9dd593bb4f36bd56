/*
 * Shows the help page bundled in the app's assets in a WebView with JavaScript enabled, under an
 * action bar titled help with a back button. The home button and the hardware back key both go
 * through btnBackClick from BaseActivity, and resume and pause are reported to Umeng analytics.
 */
package com.zennotec.susong51.mobile.activity.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助页面
 * 
 */
@EActivity(R.layout.dzsd_activity_help)
public class HelpAct extends BaseActivity {

	/**
	 * An asset URL, so the page loads from the APK without network access.
	 */
	private static final String helpUrl = "file:///android_asset/doc/help.html";
	@ViewById(R.id.wv_faq)
	WebView wvFAQ = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	void initActionBar() {
		ActionBar actionBar = this.getCustomActionBar();
		setTitle(actionBar, R.string.help);
		showButtonBack(actionBar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home: {
				btnBackClick();
				result = true;
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Runs after view injection, so wvFAQ is set; JavaScript is enabled before loadUrl, so scripts
	 * in the page run from the first load.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	public void initWork() {
		WebSettings wSet = wvFAQ.getSettings();
		wSet.setJavaScriptEnabled(true);

		wvFAQ.loadUrl(helpUrl);
	}
}
