/*
 * Wires up the change-password screen. onCreate creates configPrefs, fetches the proUserLogic and
 * loginCache beans, runs the parent's onCreate and then sets the layout. The setContentView
 * override binds the three password fields, hooks the submit button to btnSubmitClick and calls
 * initActionBar last. doChangePwd is handed to BackgroundExecutor and showMsg is posted to
 * handler_, so the request runs off the UI thread while the dismiss, toast and back navigation run
 * on it. Each wrapped call logs a RuntimeException instead of rethrowing it.
 */
package com.zennotec.susong51.mobile.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.logic.ProUserLogic_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;

/**
 * Subclass of ChangePwdAct that injects its beans and preferences, binds the form and the submit
 * button, and moves the annotated methods onto the UI or a background thread.
 */
public final class ChangePwdAct_
    extends ChangePwdAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs first so that configPrefs and the beans exist before the parent's onCreate or
        // the layout code uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd);
    }

    private void init_(Bundle savedInstanceState) {
        // configPrefs is a new object for each activity, while the two beans come from their
        // getInstance_ methods.
        configPrefs = new ConfigPrefs_(this);
        proUserLogic = ProUserLogic_.getInstance_(this);
        loginCache = LoginCache_.getInstance_(this);
    }

    private void afterSetContentView_() {
        txtOldPwd = ((EditText) findViewById(R.id.txtOldPwd));
        txtNewPwd = ((EditText) findViewById(R.id.txtNewPwd));
        txtNewPwd2 = ((EditText) findViewById(R.id.txtNewPwd2));
        {
            // If the layout has no btnSubmit, no listener is set and the submit click never fires.
            View view = findViewById(R.id.btnSubmit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChangePwdAct_.this.btnSubmitClick();
                    }

                }
                );
            }
        }
        ((ProUserLogic_) proUserLogic).afterSetContentView_();
        ((LoginCache_) loginCache).afterSetContentView_();
        // initActionBar runs last, once the fields and beans are ready.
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
        // Below SDK 5 the back key is not routed to onBackPressed, so the first non-repeated press
        // is forwarded here.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showMsg(final String msg, final int msgType) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // ChangePwdAct_.super runs the parent's showMsg, so the runnable does not post
                    // itself again.
                    ChangePwdAct_.super.showMsg(msg, msgType);
                } catch (RuntimeException e) {
                    Log.e("ChangePwdAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void doChangePwd(final String oldPwd, final String newPwd, final String newPwd2) {
        // Returns at once. If the request throws a RuntimeException, it is logged here and showMsg
        // is not reached.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ChangePwdAct_.super.doChangePwd(oldPwd, newPwd, newPwd2);
                } catch (RuntimeException e) {
                    Log.e("ChangePwdAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
