package com.zennotec.susong51.mobile.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.ToolLogic_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;

/**
 * Subclass of ToolDetailAct that reads the extras, injects the beans, binds the WebView and moves
 * checkExpired and reloadWebView onto their threads. Start this class, not the parent.
 */
public final class ToolDetailAct_
    extends ToolDetailAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras and beans are set before super.onCreate. setContentView then binds the WebView
        // and runs initActionBar and initWebView, which loads toolUrl.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_detail);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        networkStateUtils = NetworkStateUtils_.getInstance_(this);
        toolLogic = ToolLogic_.getInstance_(this);
    }

    /**
     * The @AfterViews methods run in declaration order: the title first, then the WebView.
     */
    private void afterSetContentView_() {
        webview = ((WebView) findViewById(R.id.detail_webview));
        ((NetworkStateUtils_) networkStateUtils).afterSetContentView_();
        ((ToolLogic_) toolLogic).afterSetContentView_();
        initActionBar();
        initWebView();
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
        // press is forwarded here. The parent's own onKeyDown still runs afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * "name" and "url" are the keys written by GuideDetailAct and GuideToolsFrag. A missing key
     * leaves the field at its default null.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("title")) {
                try {
                    title = extras_.getString("title");
                } catch (ClassCastException e) {
                    Log.e("ToolDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("name")) {
                try {
                    toolName = extras_.getString("name");
                } catch (ClassCastException e) {
                    Log.e("ToolDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("url")) {
                try {
                    toolUrl = extras_.getString("url");
                } catch (ClassCastException e) {
                    Log.e("ToolDetailAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads the extras for a new intent. The page already loaded is not reloaded.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void reloadWebView(final String url) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ToolDetailAct_.super.reloadWebView(url);
                } catch (RuntimeException e) {
                    Log.e("ToolDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void checkExpired(final String name, final String url) {
        // Returns at once; the HEAD request runs on the BackgroundExecutor.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ToolDetailAct_.super.checkExpired(name, url);
                } catch (RuntimeException e) {
                    Log.e("ToolDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

}
