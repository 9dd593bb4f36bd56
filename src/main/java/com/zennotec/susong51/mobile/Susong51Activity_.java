package com.zennotec.susong51.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

/**
 * Subclass of Susong51Activity that removes the title, injects the preferences and the bean, binds
 * txtMessage and posts goHome to the main thread. The manifest launches this class.
 */
public final class Susong51Activity_
    extends Susong51Activity
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is requested and the fields are set before super.onCreate, which
        // hides the action bar and registers the online-config listener that uses configPrefs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds txtMessage and runs init, which schedules goHome.
        setContentView(R.layout.splashscreen);
    }

    private void init_(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configPrefs = new ConfigPrefs_(this);
        netUtils = NetUtils_.getInstance_(this);
    }

    private void afterSetContentView_() {
        txtMessage = ((TextView) findViewById(R.id.txtMessage));
        ((NetUtils_) netUtils).afterSetContentView_();
        init();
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
    public void goHome() {
        // Always posted, even from the UI thread, so init returns before the next screen starts.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    Susong51Activity_.super.goHome();
                } catch (RuntimeException e) {
                    Log.e("Susong51Activity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
