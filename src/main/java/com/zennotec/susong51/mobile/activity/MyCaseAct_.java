package com.zennotec.susong51.mobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.NetUtils_;

/**
 * Subclass of MyCaseAct that injects netUtils and binds the views. Start this class, not the
 * parent, so that the wiring runs.
 */
public final class MyCaseAct_
    extends MyCaseAct
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // netUtils is set before the layout, so initActionBar can hand it to AjInteract.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycase);
    }

    private void init_(Bundle savedInstanceState) {
        netUtils = NetUtils_.getInstance_(this);
    }

    /**
     * Runs after every setContentView overload. preMview starts as the in-progress tab (zblayout).
     */
    private void afterSetContentView_() {
        ajList = ((ListView) findViewById(R.id.aj_list));
        preMview = findViewById(R.id.zblayout);
        lstv = ((TextView) findViewById(R.id.lsaj_tv));
        zbtv = ((TextView) findViewById(R.id.zbaj_tv));
        searchCommt = findViewById(R.id.search_commt);
        txtSearch = ((EditText) findViewById(R.id.txtSearch));
        searchLayout = findViewById(R.id.search_layout);
        nodataTips = ((TextView) findViewById(R.id.nodata_tips));
        ((NetUtils_) netUtils).afterSetContentView_();
        // Called last, because it sets up the list and the search button and loads the first page.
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
        // Below SDK 5 the back key is not routed to onBackPressed, so the first non-repeated press
        // is routed here.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
