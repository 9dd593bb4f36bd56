/*
 * Makes AjcxQueryAct usable. onCreate sets the preferences and the two beans, then applies the
 * query layout. Each setContentView override binds the code field, the ID number field and the
 * button, routes the button click to queryBtnClick, runs the beans' view hooks and calls init.
 * fetchAjData runs on BackgroundExecutor, and both showMsg overloads post back through handler_.
 * Both kinds of runnable log a RuntimeException and drop it, so the caller sees no failure.
 */
package com.zennotec.susong51.mobile.activity;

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
import com.zennotec.susong51.mobile.cache.AjCache_;
import com.zennotec.susong51.mobile.logic.AjcxLogic_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;

/**
 * Subclass of AjcxQueryAct that injects the beans and preferences, binds the query views and the
 * query button, and moves the query and its messages onto the right thread.
 */
public final class AjcxQueryAct_
    extends AjcxQueryAct
{

    /**
     * The Handler is built while the activity is constructed, which Android does on the main
     * thread, so runnables posted here run on that thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // configPrefs and the beans are set first; the base onCreate builds the action bar, and
        // setContentView then binds the views and runs init, which reads configPrefs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajcx_aj_query_act);
    }

    private void init_(Bundle savedInstanceState) {
        configPrefs = new ConfigPrefs_(this);
        ajcxLogic = AjcxLogic_.getInstance_(this);
        ajCache = AjCache_.getInstance_(this);
    }

    private void afterSetContentView_() {
        queryCode = ((EditText) findViewById(R.id.queryCode));
        queryZjhm = ((EditText) findViewById(R.id.queryZjhm));
        queryBtn = ((Button) findViewById(R.id.queryBtn));
        {
            // The button is looked up a second time only to attach the listener. If the layout has
            // no queryBtn, no listener is set and nothing fails.
            View view = findViewById(R.id.queryBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        queryBtnClick();
                    }

                }
                );
            }
        }
        ((AjcxLogic_) ajcxLogic).afterSetContentView_();
        ((AjCache_) ajCache).afterSetContentView_();
        // init runs last, because it needs the bound views and the ready beans.
        init();
    }

    /**
     * A later setContentView call with any overload binds the views again and reruns init.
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
        // On SDK levels below 5, only the first non-repeated back press reaches onBackPressed.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showMsg(final int msgId, final int type) {
        // Both overloads post to handler_, so the background query can reach the dialog and the
        // toasts. A RuntimeException is logged and not rethrown.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    AjcxQueryAct_.super.showMsg(msgId, type);
                } catch (RuntimeException e) {
                    Log.e("AjcxQueryAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showMsg(final String msg, final int type) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    AjcxQueryAct_.super.showMsg(msg, type);
                } catch (RuntimeException e) {
                    Log.e("AjcxQueryAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void fetchAjData(final String cxm, final String zjhm) {
        // The call returns at once. The query in super.fetchAjData runs on a pool thread, so any
        // UI feedback must go through the posting showMsg overloads.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    AjcxQueryAct_.super.fetchAjData(cxm, zjhm);
                } catch (RuntimeException e) {
                    Log.e("AjcxQueryAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
