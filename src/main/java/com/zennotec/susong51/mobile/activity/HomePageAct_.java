package com.zennotec.susong51.mobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.logic.AjcxLogic_;

/**
 * Subclass of HomePageAct that injects its beans and applies activity_home_page. The click
 * listeners are set by setupViews itself.
 */
public final class HomePageAct_
    extends HomePageAct
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView runs setupViews, which looks up the buttons and sets their listeners.
        setContentView(R.layout.activity_home_page);
    }

    private void init_(Bundle savedInstanceState) {
        loginCache = LoginCache_.getInstance_(this);
        ajcxLogic = AjcxLogic_.getInstance_(this);
    }

    private void afterSetContentView_() {
        ((LoginCache_) loginCache).afterSetContentView_();
        ((AjcxLogic_) ajcxLogic).afterSetContentView_();
        setupViews();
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

}
