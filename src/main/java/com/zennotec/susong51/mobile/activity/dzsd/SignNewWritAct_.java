/*
 * The concrete activity for this screen: it assigns the beans, binds the layout's views and click
 * listeners, and calls initViews once content is set. It overrides the UI-thread methods to post
 * them onto a Handler and doSignTask to run on BackgroundExecutor, so those calls return at once
 * and the work happens later. onCreate runs in this order: beans, then the parent's onCreate with
 * its action bar, then the layout, whose setContentView triggers view binding. It also routes
 * activity results with request code 1 to onResult and offers an intent builder.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.cache.SdCourtCache_;
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.ConfigUtils_;
import com.zennotec.susong51.mobile.utils.FileUtils_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;
import com.zennotec.susong51.mobile.utils.WritIconUtils_;

import java.util.Map;

public final class SignNewWritAct_ extends SignNewWritAct {

    /**
     * Created with the activity on the main thread, so its posts run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beans are assigned before super.onCreate, so they exist for anything the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Setting the layout triggers afterSetContentView_ through the override below, so views
        // and listeners are bound before onCreate returns.
        setContentView(R.layout.dzsd_activity_sign_writs);
    }

    /**
     * Every bean except the prefs wrapper comes from a getInstance_ factory given this activity;
     * the prefs wrapper is constructed directly.
     */
    private void init_(Bundle savedInstanceState) {
        configPrefs = new ConfigPrefs_(this);
        configUtils = ConfigUtils_.getInstance_(this);
        networkStateUtils = NetworkStateUtils_.getInstance_(this);
        loginCache = LoginCache_.getInstance_(this);
        sdLogic = SdLogic_.getInstance_(this);
        fileUtils = FileUtils_.getInstance_(this);
        writIconUtils = WritIconUtils_.getInstance_(this);
        courtCache = SdCourtCache_.getInstance_(this);
        sdCache = SdCache_.getInstance_(this);
    }

    /**
     * Views are found first, listeners attached next, then each bean's own afterSetContentView_
     * runs, and initViews comes last because it uses signedWritList and texttip. The null checks
     * mean a layout without one of these views simply gets no listener.
     */
    private void afterSetContentView_() {
        etDzqmm = ((EditText) findViewById(R.id.et_e_signature_code));
        btnShowAll = findViewById(R.id.btn_showall);
        btnSign = findViewById(R.id.btn_sign);
        no_wenshu_tip = ((TextView) findViewById(R.id.no_wenshu_tip));
        etZjhm = ((EditText) findViewById(R.id.et_card_number));
        signedWritList = ((ListView) findViewById(R.id.lv_signed));
        texttip = ((TextView) findViewById(R.id.texttip));
        {
            View view = findViewById(R.id.btn_showall);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btnShowAllClick();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.btn_sign);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btnSignClick();
                    }
                });
            }
        }
        {
            AdapterView view = ((AdapterView) findViewById(R.id.lv_signed));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is the row Map from dataList, passed to lvItemClick.
                        lvItemClick(((Map) parent.getAdapter().getItem(position)));
                    }
                });
            }
        }
        ((ConfigUtils_) configUtils).afterSetContentView_();
        ((NetworkStateUtils_) networkStateUtils).afterSetContentView_();
        ((LoginCache_) loginCache).afterSetContentView_();
        ((SdLogic_) sdLogic).afterSetContentView_();
        ((FileUtils_) fileUtils).afterSetContentView_();
        ((WritIconUtils_) writIconUtils).afterSetContentView_();
        ((SdCourtCache_) courtCache).afterSetContentView_();
        ((SdCache_) sdCache).afterSetContentView_();
        initViews();
    }

    /**
     * All three overloads end in afterSetContentView_, so any later setContentView rebinds the
     * views and runs initViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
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
        // Below API level 5, where onBackPressed is not dispatched, the first back-key press is
        // routed to onBackPressed; super.onKeyDown still runs afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static entry point for building an intent that starts this screen.
     */
    public static SignNewWritAct_.IntentBuilder_ intent(Context context) {
        return new SignNewWritAct_.IntentBuilder_(context);
    }

    /**
     * Like the other posted overrides below, the call only queues work: the parent method runs on
     * a later UI loop pass, and a RuntimeException there is logged, not thrown to the caller.
     */
    @Override
    public void notifyDataSetChanged() {
        handler_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SignNewWritAct_.super.notifyDataSetChanged();
                    } catch (RuntimeException e) {
                        Log.e("SignNewWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            }
        );
    }

    @Override
    public void handleSignResult(final Integer result) {
        // Called from the background sign task; posting moves the toast or navigation onto the UI
        // thread.
        handler_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SignNewWritAct_.super.handleSignResult(result);
                    } catch (RuntimeException e) {
                        Log.e("SignNewWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            }
        );
    }

    @Override
    public void showSignDialog() {
        // This is queued while doSignTask starts on another thread, so the dialog can appear after
        // the sign request has already begun.
        handler_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SignNewWritAct_.super.showSignDialog();
                    } catch (RuntimeException e) {
                        Log.e("SignNewWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            }
        );
    }

    @Override
    public void setListViewHeightBasedOnChildren(final ListView listView) {
        // When reached from notifyDataSetChanged, this adds a further queued step after the
        // adapter notification.
        handler_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SignNewWritAct_.super.setListViewHeightBasedOnChildren(listView);
                    } catch (RuntimeException e) {
                        Log.e("SignNewWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            }
        );
    }

    @Override
    public void reloadDataBackground() {
        // Posted to handler_, as the reload refills the adapter's list. A RuntimeException is
        // logged and not rethrown.
        handler_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SignNewWritAct_.super.reloadDataBackground();
                    } catch (RuntimeException e) {
                        Log.e("SignNewWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            }
        );
    }

    @Override
    public void refreshSdData() {
        // refreshSdData catches any Exception itself and shows a toast; this wrapper only logs a
        // RuntimeException that escapes it.
        handler_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SignNewWritAct_.super.refreshSdData();
                    } catch (RuntimeException e) {
                        Log.e("SignNewWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            }
        );
    }

    @Override
    public void doSignTask() {
        // signWrit runs on a BackgroundExecutor thread, off the UI thread; a RuntimeException is
        // logged and the result is never posted.
        BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SignNewWritAct_.super.doSignTask();
                    } catch (RuntimeException e) {
                        Log.e("SignNewWritAct_", "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 equals REQUEST_CODE, which routes SMS-picker results to onResult; any
        // other code is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onResult(resultCode, data);
                break;
        }
    }

    /**
     * Holds one intent that targets this class; flags replaces all of its flags, and each method
     * returns this for chaining.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SignNewWritAct_.class);
        }

        /**
         * Returns the held intent itself, so later changes through the builder also affect it.
         */
        public Intent get() {
            return intent_;
        }

        public SignNewWritAct_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Only an Activity can receive a result; any other context falls back to a plain start,
         * and the request code is dropped.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
