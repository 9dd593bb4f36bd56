/*
 * Wires up the net-case detail screen: onCreate sets the netcaseLogic and networkUtils beans, runs
 * the parent's onCreate, then sets the layout. Each setContentView overload then calls
 * afterSetContentView_, which lets both beans finish their view-time setup and then calls
 * setupViews. fetchData is handed to BackgroundExecutor and showMsg is posted to handler_, so both
 * return at once and a RuntimeException inside either is logged, not thrown to the caller.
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
 * Subclass of CheckNetCaseDetailAct that injects the beans and moves the detail fetch and its
 * message onto the right thread.
 */
public final class CheckNetCaseDetailAct_
    extends CheckNetCaseDetailAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The beans are set before super.onCreate and before the layout, because
        // afterSetContentView_ calls into them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_netcase_detail);
    }

    private void init_(Bundle savedInstanceState) {
        netcaseLogic = CheckNetcaseLogic_.getInstance_(this);
        networkUtils = NetworkStateUtils_.getInstance_(this);
    }

    /**
     * Runs again on every later setContentView call, so setupViews can run more than once.
     */
    private void afterSetContentView_() {
        ((CheckNetcaseLogic_) netcaseLogic).afterSetContentView_();
        ((NetworkStateUtils_) networkUtils).afterSetContentView_();
        setupViews();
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
        // Below SDK 5 the back key is not routed to onBackPressed, so the first non-repeated press
        // is forwarded here and still passed on to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showMsg(final String msg, final int msgType) {
        // Posting queues the call even from the UI thread, so the message appears after the
        // current UI work finishes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CheckNetCaseDetailAct_.super.showMsg(msg, msgType);
                } catch (RuntimeException e) {
                    Log.e("CheckNetCaseDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void fetchData() {
        // Returns at once; the fetch runs on BackgroundExecutor and reports through showMsg.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // CheckNetCaseDetailAct_.super runs the parent's fetchData, not this override,
                    // so the work is not queued a second time.
                    CheckNetCaseDetailAct_.super.fetchData();
                } catch (RuntimeException e) {
                    Log.e("CheckNetCaseDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
