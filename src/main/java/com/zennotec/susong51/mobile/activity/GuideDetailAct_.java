/*
 * Wires GuideDetailAct: six extras are copied into fields and netUtils is fetched before the base
 * onCreate, then applying activity_guide_detail binds layoutTools, finishes the view setup of
 * netUtils and calls initFragment. setIntent re-reads the extras for a later intent, and onKeyDown
 * forwards the back key on old platform versions.
 */
package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.NetUtils_;

/**
 * Subclass of GuideDetailAct that injects netUtils and the extras and applies the
 * activity_guide_detail layout. The three tool handlers are joined to the layout through
 * android:onClick.
 */
public final class GuideDetailAct_
    extends GuideDetailAct
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // netUtils is set before super.onCreate, so it exists when a tool is tapped. The parent's
        // onCreate sets up the action bar before the layout is applied here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_detail);
    }

    private void init_(Bundle savedInstanceState) {
        // The extras come first, so type, title, channelId, newsId, url and docTitle are set
        // before initFragment reads any of them.
        injectExtras_();
        netUtils = NetUtils_.getInstance_(this);
    }

    private void afterSetContentView_() {
        // layoutTools is bound as a plain View, so no cast can fail here.
        layoutTools = findViewById(R.id.layout_tools);
        ((NetUtils_) netUtils).afterSetContentView_();
        // initFragment runs only after layoutTools is bound and netUtils has finished its own view
        // setup.
        initFragment();
    }

    @Override
    public void setContentView(int layoutResID) {
        // All three overloads end in afterSetContentView_, so another setContentView call rebinds
        // layoutTools and calls initFragment again.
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

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // Without extras every field keeps its current value, which is null for the first intent.
        if (extras_!= null) {
            // Each key is checked on its own, so a missing or mistyped extra leaves only that
            // field unchanged and the rest are still read.
            if (extras_.containsKey("type")) {
                try {
                    type = ((Integer) extras_.get("type"));
                } catch (ClassCastException e) {
                    Log.e("GuideDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("title")) {
                try {
                    title = ((String) extras_.get("title"));
                } catch (ClassCastException e) {
                    Log.e("GuideDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("channelId")) {
                try {
                    channelId = ((String) extras_.get("channelId"));
                } catch (ClassCastException e) {
                    Log.e("GuideDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("newsId")) {
                try {
                    // A direct cast: an extra of another type throws here and is logged; for
                    // example, newsId sent as an int rather than a long fails the Long cast and
                    // newsId stays as it was.
                    newsId = ((Long) extras_.get("newsId"));
                } catch (ClassCastException e) {
                    Log.e("GuideDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("url")) {
                try {
                    url = ((String) extras_.get("url"));
                } catch (ClassCastException e) {
                    Log.e("GuideDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("docTitle")) {
                try {
                    docTitle = ((String) extras_.get("docTitle"));
                } catch (ClassCastException e) {
                    Log.e("GuideDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // super.setIntent runs first, so injectExtras_ reads newIntent; initFragment is not called
        // again, so what is already on screen does not follow the new values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key is not routed to onBackPressed, so the first, non-repeated
        // press is forwarded here.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
