/*
 * Network-case search setup runs inside onCreate. init_ gets the NetworkStateUtils and
 * CheckNetcaseLogic beans, then setContentView with activity_search_netcase runs the beans' hooks,
 * initActionBar and setupViews. Five methods are rerouted: fetchFromServer and fetchMoreFromServer
 * run on BackgroundExecutor. Both showMsg overloads and delayRefresh are posted to the main-thread
 * handler, with delayRefresh running 200 ms later. Because showMsg always runs its body on the UI
 * thread, it can be called from the fetch threads. RuntimeExceptions inside any runnable are
 * logged and dropped.
 */
package com.zennotec.susong51.mobile.activity.check_netcase;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.CheckNetcaseLogic_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;

/**
 * Subclass of CheckNetCaseAct that injects the beans, runs the after-views methods and moves the
 * fetches and their messages onto the right thread.
 */
public final class CheckNetCaseAct_
    extends CheckNetCaseAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // netcaseLogic must be set before super.onCreate, which reads the local cache through it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView triggers afterSetContentView_, so initActionBar and setupViews run before
        // onCreate returns.
        setContentView(R.layout.activity_search_netcase);
    }

    private void init_(Bundle savedInstanceState) {
        // Both beans are assigned before super.onCreate and before the after-views step, which
        // calls their hooks.
        networkUtils = NetworkStateUtils_.getInstance_(this);
        netcaseLogic = CheckNetcaseLogic_.getInstance_(this);
    }

    /**
     * The after-views methods run in declaration order: the action bar first, then the list.
     */
    private void afterSetContentView_() {
        ((NetworkStateUtils_) networkUtils).afterSetContentView_();
        ((CheckNetcaseLogic_) netcaseLogic).afterSetContentView_();
        initActionBar();
        setupViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload reruns the after-views step, so a second call would run initActionBar and
        // setupViews again.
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
    public void showMsg(final int resId, final int msgType) {
        // Posted even from the UI thread, so the message shows on a later pass of the message
        // loop. resId and msgType are captured as finals.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CheckNetCaseAct_.super.showMsg(resId, msgType);
                } catch (RuntimeException e) {
                    Log.e("CheckNetCaseAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showMsg(final String msg, final int msgType) {
        // Same routing as the resource-id overload, with the text passed directly.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CheckNetCaseAct_.super.showMsg(msg, msgType);
                } catch (RuntimeException e) {
                    Log.e("CheckNetCaseAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void delayRefresh() {
        // This 200 ms matches the delay declared on delayRefresh(); by then the list view is bound.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                try {
                    // A RuntimeException here is logged, not rethrown, so that refresh simply does
                    // not happen.
                    CheckNetCaseAct_.super.delayRefresh();
                } catch (RuntimeException e) {
                    Log.e("CheckNetCaseAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        , 200);
    }

    @Override
    public void fetchFromServer() {
        // Returns at once; the parent body runs on BackgroundExecutor.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    CheckNetCaseAct_.super.fetchFromServer();
                } catch (RuntimeException e) {
                    Log.e("CheckNetCaseAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void fetchMoreFromServer() {
        // Runs its parent body on BackgroundExecutor and returns at once. A RuntimeException there
        // is logged and dropped, so the caller sees no failure.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    CheckNetCaseAct_.super.fetchMoreFromServer();
                } catch (RuntimeException e) {
                    Log.e("CheckNetCaseAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
