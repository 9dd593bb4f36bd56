package com.zennotec.susong51.mobile.activity.lxfg;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.LxfgLogic_;
import com.zennotec.susong51.mobile.pojo.LxfgVO;

/**
 * Subclass that injects lxfgLogic, binds the parent view and moves the annotated methods onto the
 * UI or a background thread. Launch this class, not LxfgDetailAct.
 */
public final class LxfgDetailAct_
    extends LxfgDetailAct
{

    /**
     * Created along with the activity on the main thread, so anything posted here runs on the UI
     * thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bean is injected before the base onCreate, which reads the "CBh" extra before
        // setContentView below starts loading.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lxfg_activity_detail);
    }

    private void init_(Bundle savedInstanceState) {
        lxfgLogic = LxfgLogic_.getInstance_(this);
    }

    /**
     * Every setContentView overload calls this, so each call rebinds the parent and starts another
     * load.
     */
    private void afterSetContentView_() {
        parent = ((ViewGroup) findViewById(R.id.lxfg_detail_parent));
        ((LxfgLogic_) lxfgLogic).afterSetContentView_();
        initViews();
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
        // Below SDK 5 the platform does not call onBackPressed. So the first back key-down (repeat
        // count 0) calls it directly, and the event still goes on to super.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showSignDialog(final String text) {
        // Always posted, even from the UI thread. A RuntimeException is logged and dropped.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LxfgDetailAct_.super.showSignDialog(text);
                } catch (RuntimeException e) {
                    Log.e("LxfgDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void setDAta(final LxfgVO vo) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LxfgDetailAct_.super.setDAta(vo);
                } catch (RuntimeException e) {
                    Log.e("LxfgDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showToast(final String text) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LxfgDetailAct_.super.showToast(text);
                } catch (RuntimeException e) {
                    Log.e("LxfgDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void loadData() {
        // Returns at once. The detail request runs on a worker thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    LxfgDetailAct_.super.loadData();
                } catch (RuntimeException e) {
                    Log.e("LxfgDetailAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
