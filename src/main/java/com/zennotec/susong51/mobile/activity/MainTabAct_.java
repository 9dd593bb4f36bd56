/*
 * Subclass of MainTabAct that assigns the cache and news beans, applies activity_main_tab and runs
 * init once the view is set. updateChannelList is moved onto BackgroundExecutor and initTabs is
 * posted to a main-thread Handler. As a result, the parent's update-then-build sequence leaves the
 * UI thread and comes back to it. RuntimeExceptions in either runnable are logged and dropped.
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
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.logic.NewsLogic_;

public final class MainTabAct_
    extends MainTabAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
    }

    private void init_(Bundle savedInstanceState) {
        // The beans are assigned before setContentView, because init uses both.
        fyCache = FyCache_.getInstance_(this);
        newsLogic = NewsLogic_.getInstance_(this);
    }

    /**
     * The beans' own after-views hooks run before init.
     */
    private void afterSetContentView_() {
        ((FyCache_) fyCache).afterSetContentView_();
        ((NewsLogic_) newsLogic).afterSetContentView_();
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload reruns init, so a second setContentView call would start another update
        // and add five more tabs.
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
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void updateChannelList() {
        // Returns at once; the parent body runs on a background thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    MainTabAct_.super.updateChannelList();
                } catch (RuntimeException e) {
                    Log.e("MainTabAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void initTabs() {
        // Posted even when called on the UI thread, so the tabs appear on a later pass of the
        // message loop.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    MainTabAct_.super.initTabs();
                } catch (RuntimeException e) {
                    Log.e("MainTabAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
