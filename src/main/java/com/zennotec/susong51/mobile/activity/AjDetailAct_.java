package com.zennotec.susong51.mobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.NetUtils_;

/**
 * Subclass of AjDetailAct that injects netUtils and binds the parent container. Start this class,
 * not the parent, so that the wiring runs.
 */
public final class AjDetailAct_
    extends AjDetailAct
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView triggers afterSetContentView_, which binds parent and runs initActionBar.
        setContentView(R.layout.activity_ajdetail);
    }

    private void init_(Bundle savedInstanceState) {
        netUtils = NetUtils_.getInstance_(this);
    }

    private void afterSetContentView_() {
        parent = ((ViewGroup) findViewById(R.id.ajdtl_parent));
        ((NetUtils_) netUtils).afterSetContentView_();
        // The action bar and the parent container exist by now, so the title can be set and the
        // first-level data can be added under parent.
        initActionBar();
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

}
