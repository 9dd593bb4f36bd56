/*
 * Wires PersonalInfoAct to its runtime. onCreate fetches proUserLogic and cardTypeCache, runs the
 * parent's onCreate, then sets the layout, which binds five text views and runs initActionBar and
 * initWork. loadPersonalInfo is moved to BackgroundExecutor and returns at once. showPersonalInfo
 * is posted to the handler, so background code can pass it a message and a user map and have them
 * shown on the handler's thread.
 */
package com.zennotec.susong51.mobile.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.CardTypeCache_;
import com.zennotec.susong51.mobile.logic.ProUserLogic_;

import java.util.Map;

/**
 * Subclass of PersonalInfoAct that injects the beans, binds the text views and moves the annotated
 * methods onto the UI or a background thread.
 */
public final class PersonalInfoAct_
    extends PersonalInfoAct
{

    /**
     * The handler is bound to the looper of the thread that creates the activity; showPersonalInfo
     * runs there in posting order.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds the views, then runs initActionBar and initWork, which starts the
        // load.
        setContentView(R.layout.personal_info);
    }

    /**
     * Only beans are set here; this activity reads no extras.
     */
    private void init_(Bundle savedInstanceState) {
        proUserLogic = ProUserLogic_.getInstance_(this);
        cardTypeCache = CardTypeCache_.getInstance_(this);
    }

    private void afterSetContentView_() {
        // The five text views are bound before the beans' hooks and before initWork runs; any id
        // missing from the layout leaves its field null.
        tvUsername = ((TextView) findViewById(R.id.tvUsername));
        tvRealName = ((TextView) findViewById(R.id.tvRealName));
        tvCardType = ((TextView) findViewById(R.id.tvCardType));
        tvCardID = ((TextView) findViewById(R.id.tvCardID));
        tvMobile = ((TextView) findViewById(R.id.tvMobile));
        ((ProUserLogic_) proUserLogic).afterSetContentView_();
        ((CardTypeCache_) cardTypeCache).afterSetContentView_();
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

    @Override
    public void showPersonalInfo(final String msg, final Map<String, Object> userInfoMap) {
        // The message and the map are captured by reference, so a change the caller makes to the
        // same map before the runnable runs is what gets shown.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    PersonalInfoAct_.super.showPersonalInfo(msg, userInfoMap);
                } catch (RuntimeException e) {
                    Log.e("PersonalInfoAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void loadPersonalInfo() {
        // Returns at once. A RuntimeException during the load is logged under the PersonalInfoAct_
        // tag and dropped.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    PersonalInfoAct_.super.loadPersonalInfo();
                } catch (RuntimeException e) {
                    Log.e("PersonalInfoAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
