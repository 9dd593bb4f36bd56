package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Subclass of ImageViewerAct that reads the image extras, binds the views and the download click
 * and applies the image_viewer layout. Start this class, not the parent.
 */
public final class ImageViewerAct_
    extends ImageViewerAct
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before the layout, so initZoomView already sees imgUrl.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    /**
     * Views are bound first, then the @AfterViews methods run in declaration order: action bar,
     * zoom view, zoom controls.
     */
    private void afterSetContentView_() {
        tvDownload = ((TextView) findViewById(R.id.tvDownload));
        zoomCtrl = ((ZoomControls) findViewById(R.id.zoomCtrl));
        mZoomView = ((ImageViewTouch) findViewById(R.id.pic));
        {
            View view = findViewById(R.id.tvDownload);
            // A layout without this view gets no listener instead of a crash.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        tvDownloadClick();
                    }

                }
                );
            }
        }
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
     * "imgUrl" and "imgOriginUrl" are the keys written by GuideDetailFrag. A missing key leaves
     * the field null.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("imgUrl")) {
                try {
                    imgUrl = extras_.getString("imgUrl");
                } catch (ClassCastException e) {
                    Log.e("ImageViewerAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("imgOriginUrl")) {
                try {
                    imgOriginUrl = extras_.getString("imgOriginUrl");
                } catch (ClassCastException e) {
                    Log.e("ImageViewerAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads the extras for a new intent. The image already shown is not reloaded.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

}
