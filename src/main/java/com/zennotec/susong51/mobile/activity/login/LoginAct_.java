/*
 * Wires LoginAct to its runtime. onCreate reads the "isFirst" extra, creates a ConfigPrefs_,
 * fetches netUtils, runs the parent's onCreate and sets the login layout. Setting the layout binds
 * the username, password, auto-login and register views, and sends taps on the login and register
 * buttons to btnLoginClick and btnRegisterClick. doLogin runs on BackgroundExecutor and returns at
 * once. showMsg is always posted to the handler's thread, so any thread can call it.
 */
package com.zennotec.susong51.mobile.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

/**
 * Subclass of LoginAct that reads the isFirst extra, injects netUtils and configPrefs, binds the
 * form and its buttons, and moves the annotated methods onto the UI or a background thread.
 */
public final class LoginAct_
    extends LoginAct
{

    /**
     * The handler is bound to the looper of the thread that creates the activity; posted showMsg
     * calls run there in order.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds the views, then runs initActionBar and initWork in that order.
        setContentView(R.layout.login);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        // configPrefs is built with new for this activity, while netUtils is obtained through
        // getInstance_.
        configPrefs = new ConfigPrefs_(this);
        netUtils = NetUtils_.getInstance_(this);
    }

    private void afterSetContentView_() {
        txtUsername = ((EditText) findViewById(R.id.txtUsername));
        txtPassword = ((EditText) findViewById(R.id.txtPassword));
        chkAutoLogin = ((CheckBox) findViewById(R.id.chkAutoLogin));
        btnRegister = ((Button) findViewById(R.id.btnRegister));
        {
            // btnLogin has no field; it is looked up only to attach the click listener, and if it
            // is absent no login tap is wired.
            View view = findViewById(R.id.btnLogin);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginAct_.this.btnLoginClick();
                    }

                }
                );
            }
        }
        {
            // btnRegister is looked up again to attach its listener; it is the same view already
            // stored in the field above.
            View view = findViewById(R.id.btnRegister);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginAct_.this.btnRegisterClick();
                    }

                }
                );
            }
        }
        ((NetUtils_) netUtils).afterSetContentView_();
        initActionBar();
        initWork();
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

    @SuppressWarnings("unchecked")
    private<T >T cast_(Object object) {
        // The cast is unchecked here. The real type check happens where the result is assigned to
        // isFirst, inside the try in injectExtras_, so a mismatched extra is logged rather than
        // thrown.
        return ((T) object);
    }

    /**
     * A missing "isFirst" extra leaves the field at its declared default.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("isFirst")) {
                try {
                    // If the key is present but holds a value of another type, the assignment
                    // fails and isFirst keeps its default.
                    isFirst = cast_(extras_.get("isFirst"));
                } catch (ClassCastException e) {
                    Log.e("LoginAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads the extras of a new intent. The views set up from them are not set up again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showMsg(final String msg, final int msgType) {
        // Both arguments are captured as final and passed through unchanged; the parent body runs
        // later on the handler's thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LoginAct_.super.showMsg(msg, msgType);
                } catch (RuntimeException e) {
                    Log.e("LoginAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void doLogin(final String username, final String password, final boolean autoLogin) {
        // The username, password and flag are held by this runnable until the executor runs it. A
        // RuntimeException in the login is logged and dropped, and the caller never sees it.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    LoginAct_.super.doLogin(username, password, autoLogin);
                } catch (RuntimeException e) {
                    Log.e("LoginAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
