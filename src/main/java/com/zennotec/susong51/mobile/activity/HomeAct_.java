package com.zennotec.susong51.mobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;

/**
 * Subclass of HomeAct that injects loginCache and applies activity_home_grid. The four tiles call
 * the public handlers of HomeAct through android:onClick in that layout.
 */
public final class HomeAct_
    extends HomeAct
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loginCache is set first, because HomeAct.onCreate reads it before its own super.onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_grid);
    }

    private void init_(Bundle savedInstanceState) {
        loginCache = LoginCache_.getInstance_(this);
    }

    private void afterSetContentView_() {
        ((LoginCache_) loginCache).afterSetContentView_();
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
