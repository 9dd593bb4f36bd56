/*
 * Sets up a form screen with two read-only text views, two editable text fields and three buttons.
 * onCreate injects lxfgLogic and then sets the layout, and that call binds every view, wires each
 * button to its click method and calls initViews. showToast, showSignDialog and showDialog are
 * re-posted through handler_, so callers on the worker thread that runs saveLy still reach the UI
 * on the handler's thread. saveLy itself is handed to BackgroundExecutor.
 */
package com.zennotec.susong51.mobile.activity.lxfg;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.LxfgLogic_;

/**
 * Subclass that injects lxfgLogic, binds views and clicks, and moves the annotated methods onto
 * the UI or a background thread. Launch this class, not LxfgXjlyAct.
 */
public final class LxfgXjlyAct_
    extends LxfgXjlyAct
{

    /**
     * Created while the activity is constructed, so it uses the main thread's looper; every post
     * below runs there.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bean is injected before the base onCreate, which builds the action bar and reads
        // the "CBh" extra.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This call triggers afterSetContentView_, which ends in initViews.
        setContentView(R.layout.lxfg_activity_xjly);
    }

    private void init_(Bundle savedInstanceState) {
        // Only the logic bean is set here; savedInstanceState is not read.
        lxfgLogic = LxfgLogic_.getInstance_(this);
    }

    /**
     * Every setContentView overload calls this, so each call rebinds the views.
     */
    private void afterSetContentView_() {
        ahtv = ((TextView) findViewById(R.id.ah));
        cbfgtv = ((TextView) findViewById(R.id.cbfg));
        lybttv = ((EditText) findViewById(R.id.lybt));
        lynrtv = ((EditText) findViewById(R.id.lynr));
        btn_zc = ((Button) findViewById(R.id.btn_zc));
        btn_tj = ((Button) findViewById(R.id.btn_tj));
        btn_qx = ((Button) findViewById(R.id.btn_qx));
        {
            // The lookup is repeated for the listener. A layout without this button gets no
            // listener instead of a crash, but btn_zc is then null.
            View view = findViewById(R.id.btn_zc);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // A click calls the parent method directly on the main thread; only saveLy
                        // moves work off it.
                        btnZcClick();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btn_tj);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnTjClick();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btn_qx);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnQxClick();
                    }

                }
                );
            }
        }
        ((LxfgLogic_) lxfgLogic).afterSetContentView_();
        // initViews runs only after every field is bound, because it writes to ahtv and cbfgtv.
        initViews();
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

    /**
     * Below SDK 5 the back key is not routed to onBackPressed, so the first non-repeated press is
     * forwarded here. The parent's onKeyDown still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showToast(final String text) {
        // Always posted, even from the UI thread. A RuntimeException is logged and dropped.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LxfgXjlyAct_.super.showToast(text);
                } catch (RuntimeException e) {
                    Log.e("LxfgXjlyAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showSignDialog(final String text) {
        // The text is captured as a final, so the value at call time is shown even if the caller's
        // variable changes before the post runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LxfgXjlyAct_.super.showSignDialog(text);
                } catch (RuntimeException e) {
                    Log.e("LxfgXjlyAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showDialog(final String message, final LxfgBjlyAct.DialogAction action) {
        // Both the message and the action are captured and handed to the parent unchanged on the
        // handler's thread. A RuntimeException thrown there is logged and dropped.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LxfgXjlyAct_.super.showDialog(message, action);
                } catch (RuntimeException e) {
                    Log.e("LxfgXjlyAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void saveLy(final String status, final boolean showDhf) {
        // Returns at once. The checks, the save request and its toasts happen on a worker thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // status and showDhf are passed through unchanged. A RuntimeException is only
                    // logged, so the caller, which has already returned, gets no sign of failure.
                    LxfgXjlyAct_.super.saveLy(status, showDhf);
                } catch (RuntimeException e) {
                    Log.e("LxfgXjlyAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
