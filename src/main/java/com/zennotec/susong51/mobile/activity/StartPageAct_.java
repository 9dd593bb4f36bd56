/*
 * Start-page setup runs inside onCreate. init_ asks for no title, reads the tip string and gets
 * the FyCache and FyLogic beans. setContentView then binds the list, the tip text and the
 * next-step button, runs the beans' hooks and calls refreshTip and initData. fetchData's body runs
 * on BackgroundExecutor, and endRefresh is posted to the main-thread handler with its fetched
 * flag. RuntimeExceptions inside either runnable are logged and dropped.
 */
package com.zennotec.susong51.mobile.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.logic.FyLogic_;

/**
 * Subclass of StartPageAct that drops the window title, injects the tip text and beans, binds the
 * views and the next-step button, and moves the court fetch onto the right thread.
 */
public final class StartPageAct_
    extends StartPageAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView triggers afterSetContentView_, so refreshTip and initData run before
        // onCreate returns.
        setContentView(R.layout.activity_start);
    }

    private void init_(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Resources resources_ = this.getResources();
        // Read here, before the views exist, so refreshTip can use it right after binding.
        tipMsg = resources_.getString(R.string.start_page_tip);
        fyCache = FyCache_.getInstance_(this);
        fyLogic = FyLogic_.getInstance_(this);
    }

    /**
     * The after-views methods run in declaration order: the tip first, then the list.
     */
    private void afterSetContentView_() {
        // Bound before refreshTip and initData run.
        lvCourtList = ((PullToRefreshListView) findViewById(R.id.list_court));
        tvTip = ((TextView) findViewById(R.id.tvTip));
        {
            View view = findViewById(R.id.btnNextStep);
            // A layout without btnNextStep gets no listener instead of a crash.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        goHome();
                    }

                }
                );
            }
        }
        ((FyCache_) fyCache).afterSetContentView_();
        ((FyLogic_) fyLogic).afterSetContentView_();
        refreshTip();
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload reruns the binding and both after-views methods.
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
        // Below SDK 5 the back key is not routed to onBackPressed, so the first non-repeated press
        // is forwarded here. The event still goes on to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void endRefresh(final boolean fetched) {
        // Always posted, even from the UI thread. fetched is captured as a final value for the
        // runnable.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    StartPageAct_.super.endRefresh(fetched);
                } catch (RuntimeException e) {
                    Log.e("StartPageAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void fetchData() {
        // Returns at once; the parent body runs on BackgroundExecutor.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    StartPageAct_.super.fetchData();
                } catch (RuntimeException e) {
                    Log.e("StartPageAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
