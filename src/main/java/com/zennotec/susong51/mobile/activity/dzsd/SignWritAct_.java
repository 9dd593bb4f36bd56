/*
 * Wires SignWritAct to its runtime. onCreate reads the "sdId" extra, fills five beans, runs the
 * parent's onCreate and then sets the layout. Setting the layout binds the tip text, the two
 * inputs and the sign button, then runs setupView; a tap on the sign button calls btnSignClick.
 * doSignTask is handed to BackgroundExecutor and returns at once. showSignDialog and
 * handleSignResult are always posted to the handler's thread, so background code can call them.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.utils.ConfigUtils_;
import com.zennotec.susong51.mobile.utils.FileUtils_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;

/**
 * Subclass of SignWritAct that injects its beans and the "sdId" extra, binds its views and the
 * sign button, and moves the annotated methods onto the right thread. Start this class, not the
 * parent.
 */
public final class SignWritAct_
    extends SignWritAct
{

    /**
     * The handler is bound to the looper of the thread that creates the activity. showSignDialog
     * and handleSignResult run there in the order they were posted.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beans and extras are set before super.onCreate, which builds the action bar.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds the views and then runs setupView.
        setContentView(R.layout.dzsd_activity_sign_writ);
    }

    private void init_(Bundle savedInstanceState) {
        // Extras are read before any bean is fetched, so sdId is already set when the beans and
        // the parent's onCreate run.
        injectExtras_();
        configUtils = ConfigUtils_.getInstance_(this);
        sdLogic = SdLogic_.getInstance_(this);
        networkStateUtils = NetworkStateUtils_.getInstance_(this);
        fileUtils = FileUtils_.getInstance_(this);
        loginCache = LoginCache_.getInstance_(this);
    }

    /**
     * Runs after every setContentView overload. Views are bound before setupView, which fills
     * zhangjh and colours texttip.
     */
    private void afterSetContentView_() {
        texttip = ((TextView) findViewById(R.id.texttip));
        zhangjh = ((EditText) findViewById(R.id.zhangjh));
        qianmm = ((EditText) findViewById(R.id.qianmm));
        btnSign = findViewById(R.id.btn_sign);
        {
            // If the layout has no btn_sign view, no click listener is set and btnSign is null.
            View view = findViewById(R.id.btn_sign);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SignWritAct_.this.btnSignClick();
                    }

                }
                );
            }
        }
        ((ConfigUtils_) configUtils).afterSetContentView_();
        ((SdLogic_) sdLogic).afterSetContentView_();
        ((NetworkStateUtils_) networkStateUtils).afterSetContentView_();
        ((FileUtils_) fileUtils).afterSetContentView_();
        ((LoginCache_) loginCache).afterSetContentView_();
        // setupView runs last, after every bean's view hook has run.
        setupView();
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
        // Below SDK 5, the first non-repeated back press also calls onBackPressed; the event still
        // reaches super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no extras or no "sdId" key, sdId keeps its default null.
     */
    private void injectExtras_() {
        // This is the intent the activity was started with, or the last one passed to setIntent.
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("sdId")) {
                try {
                    // For example, an "sdId" put as an Integer fails the cast, is logged, and
                    // leaves sdId null. A key mapped to null sets sdId to null without error.
                    sdId = ((String) extras_.get("sdId"));
                } catch (ClassCastException e) {
                    Log.e("SignWritAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only sdId is read again; setupView does not run again for the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSignDialog() {
        // Always posted, even from the UI thread. A RuntimeException is logged and dropped.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SignWritAct_.super.showSignDialog();
                } catch (RuntimeException e) {
                    Log.e("SignWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void handleSignResult(final Integer result) {
        // result is passed through as the same Integer, which may be null. The parent body runs
        // later on the handler's thread, after this method has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SignWritAct_.super.handleSignResult(result);
                } catch (RuntimeException e) {
                    Log.e("SignWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void doSignTask() {
        // Returns at once. The checks and the download run on BackgroundExecutor.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // A RuntimeException here is logged under the SignWritAct_ tag and lost; the
                    // caller of doSignTask has already returned and never sees it.
                    SignWritAct_.super.doSignTask();
                } catch (RuntimeException e) {
                    Log.e("SignWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
