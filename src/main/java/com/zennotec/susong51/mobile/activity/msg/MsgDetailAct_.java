/*
 * Prepares MsgDetailAct. onCreate reads the message fields from the intent extras, gets the
 * network and logic beans, runs the parent's onCreate and applies msg_detail. Each setContentView
 * overload then binds the four text views and two buttons, routes the buttons' clicks to
 * btnSendSmsClick and btnSendEmailClick, calls afterSetContentView_ on each bean and calls
 * initWork. updateMsgStatus hands the parent's code to BackgroundExecutor and returns at once.
 * Both showMsg overloads post the parent's code to handler_ for the UI thread, and
 * RuntimeExceptions in these runnables are logged, not rethrown.
 */
package com.zennotec.susong51.mobile.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.MsgLogic_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;

/**
 * Subclass of MsgDetailAct that reads the message extras, injects the beans, binds the views and
 * the two send buttons, and moves the status update and its messages onto the right thread.
 */
public final class MsgDetailAct_
    extends MsgDetailAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before the layout, so initWork shows them and sees the status.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This triggers the binding and initWork through the override below, after the parent's
        // onCreate.
        setContentView(R.layout.msg_detail);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        networkUtils = NetworkStateUtils_.getInstance_(this);
        msgLogic = MsgLogic_.getInstance_(this);
    }

    /**
     * Views and click listeners are set before initWork, so initWork finds every view field set; a
     * missing id leaves that field null.
     */
    private void afterSetContentView_() {
        tvMsgTitle = ((TextView) findViewById(R.id.tv_msg_title));
        tvMsgCont = ((TextView) findViewById(R.id.tv_msg_content));
        tvMsgCourt = ((TextView) findViewById(R.id.tv_msg_court));
        tvMsgDate = ((TextView) findViewById(R.id.tv_msg_date));
        btnSendSms = ((Button) findViewById(R.id.btn_send_sms));
        btnSendEmail = ((Button) findViewById(R.id.btn_send_email));
        {
            // The button is looked up again for the listener; if msg_detail lacks the id, no click
            // handler is set and nothing throws.
            View view = findViewById(R.id.btn_send_sms);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnSendSmsClick();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btn_send_email);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnSendEmailClick();
                    }

                }
                );
            }
        }
        ((NetworkStateUtils_) networkUtils).afterSetContentView_();
        ((MsgLogic_) msgLogic).afterSetContentView_();
        initWork();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload rebinds the views, sets the listeners again and reruns initWork, so
        // calling setContentView a second time repeats all of it.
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
        // Example: on SDK 4 a first back press calls onBackPressed and still reaches the parent's
        // onKeyDown; on SDK 5 or later only the parent's handling runs.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unchecked")
    private<T >T cast_(Object object) {
        return ((T) object);
    }

    /**
     * A missing key leaves the field at its default: 0 for msgId and status, null for the texts.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // getExtras returns null when the intent carries no extras; then every field keeps its
        // default.
        if (extras_!= null) {
            if (extras_.containsKey("msgId")) {
                try {
                    // Example: a msgId extra stored as the String "12" fails the Integer cast, the
                    // error is logged and msgId stays 0.
                    msgId = ((Integer) cast_(extras_.get("msgId")));
                } catch (ClassCastException e) {
                    Log.e("MsgDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("title")) {
                try {
                    // The declared type of title decides the cast; a value of another type is
                    // logged and leaves title unchanged.
                    title = cast_(extras_.get("title"));
                } catch (ClassCastException e) {
                    Log.e("MsgDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("content")) {
                try {
                    content = cast_(extras_.get("content"));
                } catch (ClassCastException e) {
                    Log.e("MsgDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("status")) {
                try {
                    status = ((Integer) cast_(extras_.get("status")));
                } catch (ClassCastException e) {
                    Log.e("MsgDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("court")) {
                try {
                    court = cast_(extras_.get("court"));
                } catch (ClassCastException e) {
                    Log.e("MsgDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("date")) {
                try {
                    date = cast_(extras_.get("date"));
                } catch (ClassCastException e) {
                    Log.e("MsgDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads the extras for a new intent. initWork is not rerun, so the shown message stays.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are read after the parent has stored the new intent, so getIntent inside
        // injectExtras_ returns that intent.
        injectExtras_();
    }

    @Override
    public void showMsg(final int resId, final int msgType) {
        // The parent's showMsg runs later on the UI thread, so callers on other threads can use
        // this, and the call returns first.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    MsgDetailAct_.super.showMsg(resId, msgType);
                } catch (RuntimeException e) {
                    Log.e("MsgDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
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
                    MsgDetailAct_.super.showMsg(msg, msgType);
                } catch (RuntimeException e) {
                    Log.e("MsgDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void updateMsgStatus() {
        // Returns before the update starts. The parent's updateMsgStatus runs on a
        // BackgroundExecutor thread, and a RuntimeException there is only logged, so the caller
        // gets no sign of a failure.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    MsgDetailAct_.super.updateMsgStatus();
                } catch (RuntimeException e) {
                    Log.e("MsgDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
