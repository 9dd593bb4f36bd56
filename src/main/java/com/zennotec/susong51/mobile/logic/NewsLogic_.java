/*
 * Builds a NewsLogic bound to a given Context: the constructor and rebind store the context and
 * fill the injected fields in init_, and showMsg is re-routed through a Handler so toasts run on
 * that Handler's thread.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

public final class NewsLogic_ extends NewsLogic {
	private Context context_;
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so that thread
	 * needs a Looper.
	 */
	private Handler handler_ = new Handler();

	private NewsLogic_(Context context) {
		context_ = context;
		init_();
	}

	/**
	 * Forwards to the cache and network beans only when the context is an Activity.
	 */
	public void afterSetContentView_() {
		if (context_ instanceof Activity) {
			((FyCache_) fyCache).afterSetContentView_();
			((NetUtils_) netUtils).afterSetContentView_();
		}
	}

	public View findViewById(int id) {
		Activity activity_ = ((Activity) context_);
		return activity_.findViewById(id);
	}

	private void init_() {
		Object genericObject_;
		if (context_ instanceof Activity) {
			genericObject_ = ((Activity) context_);
		}
		configPrefs = new ConfigPrefs_(context_);
		ERROR_MSG_DATA = context_.getResources().getString(
				R.string.error_msg_data);
		// For a non-Activity context, activity is left unset.
		if (context_ instanceof Activity) {
			activity = ((Activity) context_);
		}
		fyCache = FyCache_.getInstance_(context_);
		netUtils = NetUtils_.getInstance_(context_);
	}

	/**
	 * Each call creates a new instance.
	 */
	public static NewsLogic_ getInstance_(Context context) {
		return new NewsLogic_(context);
	}

	/**
	 * Re-runs init_, replacing every injected field with ones built for the new context.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	/**
	 * Please note that this method may be executed from a background thread and
	 * run asynchronously. It's up to you, to decide which thread calls it.
	 */
	@Override
	public void showMsg(final String msg) {
		// Posting defers the toast; a RuntimeException inside is logged instead of propagating on
		// the Handler's thread.
		handler_.post(new Runnable() {
			public void run() {
				try {
					NewsLogic_.super.showMsg(msg);
				} catch (RuntimeException e) {
					Log.e("NewsLogic_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}
}
