/*
 * Prepares FeedbackAct. onCreate creates the config preferences, runs the parent's onCreate and
 * applies settings_feedback. Each setContentView overload binds the contact and content fields and
 * the submit button, routes the button's clicks to btnSubmitClick and calls initWork.
 * doSubmitFeedback hands the parent's code to BackgroundExecutor and returns at once. Both showMsg
 * overloads post the parent's code to handler_ so it runs on the UI thread, and a RuntimeException
 * in any of them is logged and not rethrown.
 */
package com.zennotec.susong51.mobile.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;

/**
 * Subclass of FeedbackAct that injects configPrefs, binds the form and the submit button, and
 * moves the annotated methods onto the UI or a background thread.
 */
public final class FeedbackAct_
    extends FeedbackAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds the views and runs initWork, which reads configPrefs.
        setContentView(R.layout.settings_feedback);
    }

    private void init_(Bundle savedInstanceState) {
        // A new ConfigPrefs_ wraps this activity as context; it exists before super.onCreate, so
        // any parent code run there can read it.
        configPrefs = new ConfigPrefs_(this);
    }

    /**
     * Fields are bound and the listener is set before initWork, so initWork finds etContact,
     * etContent and btnSubmit set; a missing id leaves that field null.
     */
    private void afterSetContentView_() {
        etContact = ((EditText) findViewById(R.id.et_contact));
        etContent = ((EditText) findViewById(R.id.et_content));
        btnSubmit = ((Button) findViewById(R.id.btn_submit));
        {
            // If settings_feedback has no btn_submit, the listener is skipped and nothing throws.
            View view = findViewById(R.id.btn_submit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FeedbackAct_.this.btnSubmitClick();
                    }

                }
                );
            }
        }
        initWork();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload rebinds, sets the listener again and reruns initWork, so a second
        // setContentView call repeats all of it.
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
    public void showMsg(final int resId, final int msgType) {
        // Posted to the UI thread, so code running in doSubmitFeedback's background run can call
        // this; the call returns before the parent's showMsg runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    FeedbackAct_.super.showMsg(resId, msgType);
                } catch (RuntimeException e) {
                    Log.e("FeedbackAct_", "A runtime exception was thrown while executing code in a runnable", e);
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
                    FeedbackAct_.super.showMsg(msg, msgType);
                } catch (RuntimeException e) {
                    Log.e("FeedbackAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void doSubmitFeedback() {
        // Returns before the submit starts. The parent's doSubmitFeedback runs on a
        // BackgroundExecutor thread, and a RuntimeException there is only logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    FeedbackAct_.super.doSubmitFeedback();
                } catch (RuntimeException e) {
                    Log.e("FeedbackAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
