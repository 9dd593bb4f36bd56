/*
 * Wires MsgCenterAct to its beans, views and threads. onCreate first gets the network, logic and
 * cache beans, then runs the parent's onCreate, then applies msg_center. Each setContentView
 * overload then binds msgListView and tvNoMsg, calls afterSetContentView_ on each bean and calls
 * initWork. fetchLatestMsg and fetchMoreMsg hand the parent's code to BackgroundExecutor and
 * return at once. Both showMsg overloads post the parent's code to handler_, so it runs on the UI
 * thread, and a RuntimeException in any of these runnables is logged, not rethrown.
 */
package com.zennotec.susong51.mobile.activity.msg;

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
import com.zennotec.susong51.mobile.cache.MsgCache_;
import com.zennotec.susong51.mobile.logic.MsgLogic_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;

/**
 * Subclass of MsgCenterAct that injects the beans, binds the message list and the empty tip, and
 * moves the fetches and their messages onto the right thread.
 */
public final class MsgCenterAct_
    extends MsgCenterAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // msgCache must be set before super.onCreate, which fills the list from it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This goes through the override below, so the views are bound and initWork runs here,
        // after the parent's onCreate has finished.
        setContentView(R.layout.msg_center);
    }

    private void init_(Bundle savedInstanceState) {
        networkUtils = NetworkStateUtils_.getInstance_(this);
        msgLogic = MsgLogic_.getInstance_(this);
        msgCache = MsgCache_.getInstance_(this);
    }

    /**
     * Views are bound before the beans' setup and before initWork, so initWork finds msgListView
     * and tvNoMsg set; a missing id leaves that field null.
     */
    private void afterSetContentView_() {
        msgListView = ((PullToRefreshListView) findViewById(R.id.list_msg));
        tvNoMsg = ((TextView) findViewById(R.id.tv_no_msg));
        ((NetworkStateUtils_) networkUtils).afterSetContentView_();
        ((MsgLogic_) msgLogic).afterSetContentView_();
        ((MsgCache_) msgCache).afterSetContentView_();
        initWork();
    }

    /**
     * Every overload reruns the binding and initWork, so a second setContentView call runs
     * initWork again.
     */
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
        // Example: on SDK 4 a first back press calls onBackPressed and then still reaches the
        // parent's onKeyDown, while a held key with repeat count 1 skips onBackPressed.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showMsg(final int resId, final int msgType) {
        // The parent's showMsg runs later on the UI thread, so code on a background thread can
        // call this, and the call returns before the message is shown.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    MsgCenterAct_.super.showMsg(resId, msgType);
                } catch (RuntimeException e) {
                    Log.e("MsgCenterAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showMsg(final String msg, final int msgType) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    MsgCenterAct_.super.showMsg(msg, msgType);
                } catch (RuntimeException e) {
                    Log.e("MsgCenterAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void fetchLatestMsg() {
        // Returns before the fetch starts; the parent's fetchLatestMsg runs on a
        // BackgroundExecutor thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    MsgCenterAct_.super.fetchLatestMsg();
                } catch (RuntimeException e) {
                    Log.e("MsgCenterAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void fetchMoreMsg(final int msgId) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    MsgCenterAct_.super.fetchMoreMsg(msgId);
                } catch (RuntimeException e) {
                    Log.e("MsgCenterAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
