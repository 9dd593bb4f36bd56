/*
 * Concrete GuideLogic bound to a Context. init_ creates the ConfigPrefs_, reads the error string,
 * sets activity when the context is an Activity and obtains a NetUtils_ instance, and rebind swaps
 * the context and runs init_ again. showMsg hands the toast to a Handler so callers on any thread
 * can request it.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

public final class GuideLogic_
    extends GuideLogic
{

    /**
     * Bound to the Looper of the constructing thread, so this object must be built on a thread
     * that has one; posted toasts run there.
     */
    private Handler handler_ = new Handler();
    private Context context_;

    private GuideLogic_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((com.zennotec.susong51.mobile.utils.NetUtils_) netUtils).afterSetContentView_();
        }
    }

    /**
     * Casts the context to Activity, so it throws ClassCastException for any other Context.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        configPrefs = new ConfigPrefs_(context_);
        ERROR_MSG_DATA = context_.getResources().getString(R.string.error_msg_data);
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        }
        netUtils = com.zennotec.susong51.mobile.utils.NetUtils_.getInstance_(context_);
    }

    public static GuideLogic_ getInstance_(Context context) {
        return new GuideLogic_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
	public void showMsg(final String msg) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    // A RuntimeException from the toast is logged instead of escaping the posted
                    // Runnable.
                    GuideLogic_.super.showMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("GuideLogic_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
