/*
 * Wires DocSignAct to its runtime. onCreate fills six beans, runs the parent's onCreate, then sets
 * the layout. Each setContentView override binds the writ list, the search box and the search
 * button, then runs setupView and initLvWritList. A tap on a list row hands the adapter's item, as
 * a Map, to lvItemClick. showMsg, notifyDataSetChanged and refreshSdData return at once and run
 * the parent's body later on the handler's thread. onActivityResult sends request code 0 to
 * onResult.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.utils.ConfigUtils_;
import com.zennotec.susong51.mobile.utils.DownloadUtils_;
import com.zennotec.susong51.mobile.utils.WritIconUtils_;

import java.util.Map;

/**
 * Subclass of DocSignAct that injects its beans, binds its views and the item click, dispatches
 * request code 0 to onResult and moves the annotated methods onto the right thread. Start this
 * class, not the parent.
 */
public final class DocSignAct_
    extends DocSignAct
{

    /**
     * The handler is created with the activity, so it posts to the looper of the thread that
     * builds the activity, which on Android is the main thread; posted parent calls run there in
     * the order they were posted.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beans are set before super.onCreate, which builds the action bar.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds the views and runs setupView, then initLvWritList.
        setContentView(R.layout.dzsd_activity_doc_sign);
    }

    /**
     * Each bean comes from its getInstance_ with this activity as context. No view exists yet, so
     * each bean's afterSetContentView_ hook waits until a layout is set.
     */
    private void init_(Bundle savedInstanceState) {
        loginCache = LoginCache_.getInstance_(this);
        sdLogic = SdLogic_.getInstance_(this);
        writIconUtils = WritIconUtils_.getInstance_(this);
        configUtils = ConfigUtils_.getInstance_(this);
        downloadUtils = DownloadUtils_.getInstance_(this);
        sdCache = SdCache_.getInstance_(this);
    }

    /**
     * Runs after every setContentView overload. The @AfterViews methods run last, in declaration
     * order.
     */
    private void afterSetContentView_() {
        lvWritList = ((ListView) findViewById(R.id.list_writs));
        txtSearch = ((EditText) findViewById(R.id.txtSearch));
        btnSearchCommt = findViewById(R.id.search_commt);
        {
            // The list is looked up a second time as an AdapterView. If the layout has no
            // list_writs view, no click listener is set and lvWritList stays null.
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list_writs));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item at the tapped position is cast to a raw Map, so every item the
                        // list's adapter returns must be a Map, or the tap throws
                        // ClassCastException.
                        DocSignAct_.this.lvItemClick(((Map) parent.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        ((LoginCache_) loginCache).afterSetContentView_();
        ((SdLogic_) sdLogic).afterSetContentView_();
        ((WritIconUtils_) writIconUtils).afterSetContentView_();
        ((ConfigUtils_) configUtils).afterSetContentView_();
        ((DownloadUtils_) downloadUtils).afterSetContentView_();
        ((SdCache_) sdCache).afterSetContentView_();
        setupView();
        initLvWritList();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView call runs the whole binding again: the listener is set anew, and
        // setupView and initLvWritList run a second time.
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
        // Only below SDK 5, and only for the first back press with repeat count 0, is
        // onBackPressed called; the event still goes on to super.onKeyDown in every case.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showMsg(final String msg) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // A RuntimeException from the parent's showMsg is logged under the DocSignAct_
                    // tag and dropped; the caller has already returned and never sees it.
                    DocSignAct_.super.showMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("DocSignAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void notifyDataSetChanged() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // The parent body runs only when the looper reaches this runnable, so the
                    // caller cannot count on the list being updated when this call returns.
                    DocSignAct_.super.notifyDataSetChanged();
                } catch (RuntimeException e) {
                    Log.e("DocSignAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void refreshSdData(final boolean byRemote) {
        // Returns at once. The cache reload is posted to the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignAct_.super.refreshSdData(byRemote);
                } catch (RuntimeException e) {
                    Log.e("DocSignAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code only reaches super.onActivityResult. For example, code 0 with
        // RESULT_OK calls onResult(RESULT_OK).
        switch (requestCode) {
            // Request code 0 is used by both the search screen and the item screens.
            case  0 :
                DocSignAct_.this.onResult(resultCode);
                break;
        }
    }

}
