/*
 * Court-list setup runs inside onCreate. init_ gets the FyCache and FyLogic beans, then
 * setContentView with activity_subscribe binds lvCourtList, runs the beans' hooks, and calls
 * initActionBar and initData. fetchData's body is handed to BackgroundExecutor, and endRefresh is
 * posted to the main-thread handler with its fetched flag. A RuntimeException inside either
 * runnable is logged and dropped.
 */
package com.zennotec.susong51.mobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.logic.FyLogic_;

/**
 * Subclass of SubscribeAct that injects the beans, binds the court list and moves the court fetch
 * onto the right thread.
 */
public final class SubscribeAct_
    extends SubscribeAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView triggers afterSetContentView_, so initActionBar and initData run before
        // onCreate returns.
        setContentView(R.layout.activity_subscribe);
    }

    private void init_(Bundle savedInstanceState) {
        // The beans are assigned first, because the after-views step calls their hooks before
        // initData runs.
        fyCache = FyCache_.getInstance_(this);
        fyLogic = FyLogic_.getInstance_(this);
    }

    /**
     * The after-views methods run in declaration order: the action bar first, then the list.
     */
    private void afterSetContentView_() {
        // Bound before initActionBar and initData run.
        lvCourtList = ((PullToRefreshListView) findViewById(R.id.list_court));
        ((FyCache_) fyCache).afterSetContentView_();
        ((FyLogic_) fyLogic).afterSetContentView_();
        initActionBar();
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload reruns the binding and both after-views methods.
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
        // is forwarded here. The event is still passed on to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void endRefresh(final boolean fetched) {
        // Always posted, even from the UI thread. fetched is final so the runnable can capture it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SubscribeAct_.super.endRefresh(fetched);
                } catch (RuntimeException e) {
                    Log.e("SubscribeAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void fetchData() {
        // Returns at once; the parent body runs on BackgroundExecutor, not on the caller's thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SubscribeAct_.super.fetchData();
                } catch (RuntimeException e) {
                    Log.e("SubscribeAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
