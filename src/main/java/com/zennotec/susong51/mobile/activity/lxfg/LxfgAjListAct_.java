/*
 * Subclass that wires LxfgAjListAct at run time: it injects LxfgLogic, binds the views after the
 * layout is set, and reroutes the thread-annotated methods. Each UI method is posted to a Handler
 * created with the activity, and each background method is handed to BackgroundExecutor. Both
 * kinds of wrapper then call the superclass body and log any RuntimeException instead of
 * rethrowing it. IntentBuilder_ builds and starts intents aimed at this subclass.
 */
package com.zennotec.susong51.mobile.activity.lxfg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.LxfgLogic_;

import java.util.List;
import java.util.Map;

public final class LxfgAjListAct_ extends LxfgAjListAct {

	/**
	 * Created when the activity object is constructed, so it posts to the looper of the thread
	 * that built it, which for an activity is the main thread.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Injection must come before super.onCreate, and setContentView triggers view binding and
		// initViews, so lxfgLogic and the views exist before initViews starts its first load.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lxfg_activity_ajlist);
	}

	private void init_(Bundle savedInstanceState) {
		lxfgLogic = LxfgLogic_.getInstance_(this);
	}

	private void afterSetContentView_() {
		aj_list = (PullToRefreshListView) findViewById(R.id.aj_list);
		nodataTips = (TextView) findViewById(R.id.nodata_tips);
		((LxfgLogic_) lxfgLogic).afterSetContentView_();
		initViews();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		afterSetContentView_();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		afterSetContentView_();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API level 5 the platform does not route the back key to onBackPressed, so the
		// first non-repeated press is forwarded here; the event still goes on to the superclass.
		if ((SdkVersionHelper.getSdkInt() < 5)
				&& (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	public static LxfgAjListAct_.IntentBuilder_ intent(Context context) {
		return new LxfgAjListAct_.IntentBuilder_(context);
	}

	@Override
	public void noMoreData() {
		// Posting keeps the call asynchronous even when made from the main thread; the body runs
		// later from the handler's queue.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					LxfgAjListAct_.super.noMoreData();
				} catch (RuntimeException e) {
					Log.e("LxfgAjListAct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	/**
	 * datas is captured by reference in the runnable, so the caller should not change the list
	 * after this call returns.
	 */
	@Override
	public void notifyLoadMoreDhfDatas(final List<Map<String, String>> datas) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					LxfgAjListAct_.super.notifyLoadMoreDhfDatas(datas);
				} catch (RuntimeException e) {
					Log.e("LxfgAjListAct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void showSignDialog(final String text) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					LxfgAjListAct_.super.showSignDialog(text);
				} catch (RuntimeException e) {
					Log.e("LxfgAjListAct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void notifyRefreshDhfDatas(final List<Map<String, String>> datas) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					LxfgAjListAct_.super.notifyRefreshDhfDatas(datas);
				} catch (RuntimeException e) {
					Log.e("LxfgAjListAct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void showNoData() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					LxfgAjListAct_.super.showNoData();
				} catch (RuntimeException e) {
					Log.e("LxfgAjListAct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void refreshDatas() {
		// Runs the fetch off the main thread; its results come back through the posted UI methods
		// above.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					LxfgAjListAct_.super.refreshDatas();
				} catch (RuntimeException e) {
					Log.e("LxfgAjListAct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void loadMoreDatas() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					LxfgAjListAct_.super.loadMoreDatas();
				} catch (RuntimeException e) {
					Log.e("LxfgAjListAct_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, LxfgAjListAct_.class);
		}

		public Intent get() {
			return intent_;
		}

		/**
		 * setFlags replaces any flags set earlier instead of adding to them.
		 */
		public LxfgAjListAct_.IntentBuilder_ flags(int flags) {
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			// Only an Activity can receive a result; any other context just starts the screen, and
			// the request code goes unused.
			if (context_ instanceof Activity) {
				((Activity) context_).startActivityForResult(intent_,
						requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}

	}

}
