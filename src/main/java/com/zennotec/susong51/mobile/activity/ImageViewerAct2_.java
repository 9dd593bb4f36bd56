package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Subclass of ImageViewerAct2 that reads the original-image extra, binds the views and applies
 * the image_viewer2 layout. Start this class, not the parent.
 */
public final class ImageViewerAct2_
    extends ImageViewerAct2
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is read before the layout, so initZoomView already sees imgOriginUrl.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer2);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    /**
     * Views are bound first, then the @AfterViews methods run in declaration order: action bar,
     * zoom view, zoom controls.
     */
    private void afterSetContentView_() {
        zoomCtrl = ((ZoomControls) findViewById(R.id.zoomCtrl));
        mZoomView = ((ImageViewTouch) findViewById(R.id.pic));
        initActionBar();
        initZoomView();
        initZoomControl();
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
        // Below SDK 5 the back key is not routed to onBackPressed, so the first, non-repeated
        // press is forwarded here.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * "imgOriginUrl" is the key written by ImageViewerAct. A missing key leaves the field null.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("imgOriginUrl")) {
                try {
                    imgOriginUrl = extras_.getString("imgOriginUrl");
                } catch (ClassCastException e) {
                    Log.e("ImageViewerAct2_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads the extra for a new intent. The image already shown is not reloaded.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

}
