/*
 * Concrete FyLogic that fills its injected fields from a Context: init_ builds the preferences,
 * the error string, activity and the NetUtils instance, and rebind repeats this for a new context.
 * showMsg is reposted to a Handler so the toast runs on that handler's thread.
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

public final class FyLogic_
    extends FyLogic
{

    /**
     * Created with the Looper of the thread that constructs this object, which must have one; the
     * toasts from showMsg run there.
     */
    private Handler handler_ = new Handler();
    private Context context_;

    private FyLogic_(Context context) {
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
     * Only valid when the bound context is an Activity; otherwise the cast throws
     * ClassCastException.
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
        // With a non-Activity context, activity keeps its earlier value, and the toast in showMsg
        // uses that value.
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        }
        netUtils = com.zennotec.susong51.mobile.utils.NetUtils_.getInstance_(context_);
    }

    public static FyLogic_ getInstance_(Context context) {
        return new FyLogic_(context);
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
                    FyLogic_.super.showMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("FyLogic_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
