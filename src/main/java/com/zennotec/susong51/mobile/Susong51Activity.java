/*
 * Splash screen that hides the action bar, asks Umeng for online parameters and then moves on to
 * CxmAct_. Online keys that begin with "tusc." are copied into the shared preferences behind
 * ConfigPrefs_, with their prefix removed. Once the views are bound, init shows the connecting
 * text and calls goHome. The isPause and isGoHome flags let a jump requested while the screen is
 * paused be retried in onResume. An intent carrying the extra "Flag" set to 1 closes the screen
 * instead.
 */
package com.zennotec.susong51.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.activity.ajxx.CxmAct_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.SSWYConstants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@EActivity(R.layout.splashscreen)
@NoTitle
public class Susong51Activity extends SherlockActivity {

	@Pref 
	ConfigPrefs_ configPrefs;

	@Bean
	NetUtils netUtils;

	@ViewById(R.id.txtMessage)
	TextView txtMessage;

	/**
	 * Set in onPause and cleared in onResume, so goHome can tell whether the activity may start
	 * another one now.
	 */
	private boolean isPause = false;

	/**
	 * Records that a jump was requested, so that onResume can repeat a jump skipped while paused.
	 */
	private boolean isGoHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.hide();
		
		//友盟
		MobclickAgent.setDebugMode(false);
		// The listener is registered before updateOnlineConfig, so the callback is already in
		// place when the fetch is triggered.
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				// With no data nothing is stored; a null or JSONObject.NULL payload, or one with no
				// keys (whose names() is null), ends the callback here.
				if (data == null || data == JSONObject.NULL || data.length() == 0)
					return;

				JSONArray nameArr = data.names();
				for (int i = 0, len = nameArr.length(); i < len; i++) {
					// The try sits inside the loop, so one bad entry is reported to Umeng and the
					// remaining keys are still stored.
					try {
						String name = nameArr.getString(i);
						if (name.startsWith("tusc.")) {
							String value = data.getString(name);
							// The key is cut by SSWYConstants.ONLINE_PROP_PREFIX_LEN characters,
							// and each value is committed on its own.
							configPrefs.getSharedPreferences().edit().putString(name.substring(SSWYConstants.ONLINE_PROP_PREFIX_LEN), value).commit();
						}
					} catch (Exception e) {
						MobclickAgent.reportError(Susong51Activity.this, e);
					}
				}
			}
		});
		MobclickAgent.updateOnlineConfig(this);
	}

	@AfterViews
	void init() {
		txtMessage.setText(R.string.connecting_server);
		goHome();
	}

	/**
	 * The annotation runs the body on the UI thread.
	 */
	@UiThread
	void goHome() {
		// The flag is set before the pause check, so a call made while paused is retried by
		// onResume.
		isGoHome = true;
		if (!isPause) {
			startActivity(new Intent(this, CxmAct_.class));
			// Finishing removes the splash screen from the back stack, so Back does not return to
			// it.
			finish();
		}
	}

	@Override
	public void onResume() {
		isPause = false;
		super.onResume();
		MobclickAgent.onResume(this);
		// A "Flag" extra of 1 means the screen only closes. Otherwise a jump that was deferred is
		// run now.
		if (this.getIntent().getIntExtra("Flag", 0) == 1) {
			finish();
		} else if (isGoHome) {
			goHome();
		}

	}

	@Override
	public void onPause() {
		isPause = true;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent with "Flag" 1 finishes the already running instance.
		if (intent.getIntExtra("Flag", 0) == 1) {
			finish();
		}
		super.onNewIntent(intent);
	}

}
