/*
 * Wires AjDetailSecondAct: before the base onCreate it fetches the five helper beans, then
 * applying activity_ajdetail binds parent, lets each bean finish its own view setup and calls
 * initActionBar. Three overridden methods change threads: downLdAndOpenTask hands its body to
 * BackgroundExecutor, while showSignDialog and handleSignResult are posted through handler_ to the
 * main thread. Each rerouted call catches RuntimeException and logs it, so a failure inside it
 * never reaches the caller.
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
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.utils.DownloadUtils_;
import com.zennotec.susong51.mobile.utils.FileUtils_;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;

/**
 * Subclass of AjDetailSecondAct that injects the beans, binds the parent container and moves the
 * download work and its results onto the right thread.
 */
public final class AjDetailSecondAct_
    extends AjDetailSecondAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The beans are set before super.onCreate, so none of them is null while the base class
        // sets itself up.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajdetail);
    }

    private void init_(Bundle savedInstanceState) {
        netUtils = NetUtils_.getInstance_(this);
        downloadUtils = DownloadUtils_.getInstance_(this);
        networkStateUtils = NetworkStateUtils_.getInstance_(this);
        fileUtils = FileUtils_.getInstance_(this);
        sdLogic = SdLogic_.getInstance_(this);
    }

    private void afterSetContentView_() {
        // All three setContentView overloads end here, so calling setContentView again rebinds
        // parent and runs initActionBar again.
        parent = ((ViewGroup) findViewById(R.id.ajdtl_parent));
        ((NetUtils_) netUtils).afterSetContentView_();
        ((DownloadUtils_) downloadUtils).afterSetContentView_();
        ((NetworkStateUtils_) networkStateUtils).afterSetContentView_();
        ((FileUtils_) fileUtils).afterSetContentView_();
        ((SdLogic_) sdLogic).afterSetContentView_();
        // initActionBar runs last, once parent is bound and every bean has finished its view
        // setup.
        initActionBar();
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
        // Below SDK 5 the back key is not routed to onBackPressed, so the first, non-repeated
        // press is forwarded by hand.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showSignDialog() {
        // Posted, so it runs after the current UI work and never inline. A RuntimeException is
        // logged and not rethrown.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    AjDetailSecondAct_.super.showSignDialog();
                } catch (RuntimeException e) {
                    Log.e("AjDetailSecondAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void handleSignResult(final Integer result, final String path) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // result and path are captured as finals, so the values given at call time
                    // reach the parent method even though it runs later on the UI thread.
                    AjDetailSecondAct_.super.handleSignResult(result, path);
                } catch (RuntimeException e) {
                    Log.e("AjDetailSecondAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void downLdAndOpenTask(final String url, final String fileName, final String fullName, final String dzsdDir) {
        // Returns at once; the download runs on BackgroundExecutor and reports back through
        // handleSignResult, which posts to the main thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // This body runs on a worker thread, so it must not touch views directly; its
                    // screen updates have to go through the posted methods of this class.
                    AjDetailSecondAct_.super.downLdAndOpenTask(url, fileName, fullName, dzsdDir);
                } catch (RuntimeException e) {
                    Log.e("AjDetailSecondAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
