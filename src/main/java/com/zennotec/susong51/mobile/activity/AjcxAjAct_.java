/*
 * Wires AjcxAjAct for one case: the ajId and ajmc extras, the application and the ajLogic and
 * netUtils beans are set before the base onCreate, then applying ajcx_aj_act binds the two radio
 * buttons, attaches their click handlers, finishes the beans' view setup and calls init.
 * updateAjDetail is moved to BackgroundExecutor, while both showMsg overloads are posted to the
 * main thread through handler_, so work done off the UI thread can still update the screen. In
 * every rerouted call a RuntimeException is logged and not rethrown.
 */
package com.zennotec.susong51.mobile.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.AjcxLogic_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

/**
 * Subclass of AjcxAjAct that reads the ajId and ajmc extras, injects the application and beans,
 * binds the two tab buttons and moves the detail fetch and its messages onto the right thread.
 */
public final class AjcxAjAct_
    extends AjcxAjAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before the layout, so init can show ajmc and fetch ajId.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajcx_aj_act);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        app = ((Application) getApplication());
        ajLogic = AjcxLogic_.getInstance_(this);
        netUtils = NetUtils_.getInstance_(this);
    }

    private void afterSetContentView_() {
        btAjdt = ((RadioButton) findViewById(R.id.btn_ajdt));
        btAjxq = ((RadioButton) findViewById(R.id.btn_ajxq));
        {
            // The listener is set only when the view is found; a layout without btn_ajdt leaves
            // the button unwired and btAjdt null, with no error.
            View view = findViewById(R.id.btn_ajdt);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Runs on the UI thread, as click callbacks do, and simply calls the
                        // handler of AjcxAjAct.
                        btnAjdtClick();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btn_ajxq);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnAjxqClick();
                    }

                }
                );
            }
        }
        ((AjcxLogic_) ajLogic).afterSetContentView_();
        ((NetUtils_) netUtils).afterSetContentView_();
        // init runs last, after both buttons, their listeners and the beans are ready.
        init();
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
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The cast inside is unchecked; the real check happens where the result is assigned to a typed
     * field in injectExtras_, inside its try, so a mismatched extra is caught there.
     */
    @SuppressWarnings("unchecked")
    private<T >T cast_(Object object) {
        return ((T) object);
    }

    /**
     * A missing key leaves the field at its default null.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // getExtras gives null for an intent without extras; then ajId and ajmc keep their current
        // values.
        if (extras_!= null) {
            // Each key is handled on its own, so a bad ajId extra does not stop ajmc from being
            // read.
            if (extras_.containsKey("ajId")) {
                try {
                    ajId = cast_(extras_.get("ajId"));
                } catch (ClassCastException e) {
                    Log.e("AjcxAjAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("ajmc")) {
                try {
                    // If ajmc holds a type the field cannot take, the ClassCastException is logged
                    // and ajmc keeps its current value, which after setIntent may be the value
                    // from the earlier intent.
                    ajmc = cast_(extras_.get("ajmc"));
                } catch (ClassCastException e) {
                    Log.e("AjcxAjAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads the extras for a new intent. init is not rerun, so the title and detail stay.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // super.setIntent runs first, so getIntent inside injectExtras_ already returns newIntent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showMsg(final int id, final int status) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // id and status are captured as finals, so the values at call time reach the
                    // parent even if the post runs later.
                    AjcxAjAct_.super.showMsg(id, status);
                } catch (RuntimeException e) {
                    Log.e("AjcxAjAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showMsg(final String msg, final int status) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    AjcxAjAct_.super.showMsg(msg, status);
                } catch (RuntimeException e) {
                    Log.e("AjcxAjAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void updateAjDetail() {
        // Returns at once; the fetch runs on BackgroundExecutor and reports through showMsg.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // Runs on a worker thread, so views may only be changed through the posted
                    // methods such as showMsg.
                    AjcxAjAct_.super.updateAjDetail();
                } catch (RuntimeException e) {
                    Log.e("AjcxAjAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
