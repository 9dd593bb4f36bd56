package com.zennotec.susong51.mobile.activity.ajxx;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

/**
 * Subclass of CxmAct that injects loginCache and netUtils and binds the login form. Start this
 * class, not CxmAct.
 */
public final class CxmAct_
    extends CxmAct
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The beans are set before super.onCreate, which checks loginCache and builds LoginInteract
        // with netUtils.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds the views, then runs intiListViews and initActionBar in that order.
        setContentView(R.layout.activity_cxm);
    }

    private void init_(Bundle savedInstanceState) {
        loginCache = LoginCache_.getInstance_(this);
        netUtils = NetUtils_.getInstance_(this);
    }

    private void afterSetContentView_() {
        chaxmEdt = ((EditText) findViewById(R.id.chaxm));
        zhengjhEdt = ((EditText) findViewById(R.id.zhengjh));
        zhengjhsEdt = ((EditText) findViewById(R.id.zhengjhs));
        yanzmEdt = ((EditText) findViewById(R.id.yanzm));
        shoujhEdt = ((EditText) findViewById(R.id.shoujh));
        getSjyzm = findViewById(R.id.getSjyzm);
        getSjyzmTv = ((TextView) findViewById(R.id.getSjyzmTv));
        ajcxm = findViewById(R.id.ajcxm);
        ajcxmtv = ((TextView) findViewById(R.id.ajcxm_tv));
        dxyzm = findViewById(R.id.dxyzm);
        dxyzmtv = ((TextView) findViewById(R.id.dxyzm_tv));
        ajcxmInput = findViewById(R.id.ajcxm_input);
        dxyzmInput = findViewById(R.id.dxyzm_input);
        qmmWsqs = findViewById(R.id.qmm_wsqs);
        loginSys = findViewById(R.id.loginsys);
        autoLogin = findViewById(R.id.auto_login);
        imgCheck = ((ImageView) findViewById(R.id.img_check));
        ((LoginCache_) loginCache).afterSetContentView_();
        ((NetUtils_) netUtils).afterSetContentView_();
        // Both @AfterViews methods run in declaration order, after every view is bound.
        intiListViews();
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
        // is forwarded here.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
