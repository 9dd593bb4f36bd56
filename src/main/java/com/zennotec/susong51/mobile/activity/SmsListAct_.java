package com.zennotec.susong51.mobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;

import java.util.List;
import java.util.Map;

/**
 * Subclass of SmsListAct that drops the title bar, injects the prefs, binds the views and moves
 * the annotated methods onto the right thread. Start this class, not the parent.
 */
public final class SmsListAct_
    extends SmsListAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds the views and then runs initData, which starts the inbox search.
        setContentView(R.layout.activity_sms_list);
    }

    private void init_(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configPrefs = new ConfigPrefs_(this);
    }

    /**
     * Runs after every setContentView overload. The ids are the field names.
     */
    private void afterSetContentView_() {
        main_layout = ((LinearLayout) findViewById(R.id.main_layout));
        tvEmpty = ((TextView) findViewById(R.id.tvEmpty));
        pb_loading = ((ProgressBar) findViewById(R.id.pb_loading));
        initData();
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
        // is routed here. The event is still passed on to super.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showEmpty() {
        // Always posted, even from the UI thread. A RuntimeException is logged and dropped.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SmsListAct_.super.showEmpty();
                } catch (RuntimeException e) {
                    Log.e("SmsListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showSms(final List<Map<String, String>> dataList) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SmsListAct_.super.showSms(dataList);
                } catch (RuntimeException e) {
                    Log.e("SmsListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void searchSms() {
        // Returns at once. The inbox query runs on BackgroundExecutor.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SmsListAct_.super.searchSms();
                } catch (RuntimeException e) {
                    Log.e("SmsListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
