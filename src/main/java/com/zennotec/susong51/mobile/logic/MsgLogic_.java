/*
 * Builds a MsgLogic from an Android Context. The constructor stores the context, and init_ loads
 * the four error texts from resources and obtains the NetUtils_ instance. getInstance_ keeps one
 * shared instance, created from the application context on the first call.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.NetUtils_;

public final class MsgLogic_
    extends MsgLogic
{

    private Context context_;
    private static MsgLogic_ instance_;

    private MsgLogic_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Forwards to NetUtils_ only when the stored context is an Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((NetUtils_) netUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        Resources resources_ = context_.getResources();
        ERROR_MSG_GET_MSG = resources_.getString(R.string.error_msg_get_msg);
        ERROR_MSG_SAVE_MSG_LIST = resources_.getString(R.string.error_msg_save_msg_list);
        ERROR_MSG_UNKNOW = resources_.getString(R.string.error_msg_unknow);
        ERROR_MSG_DATA = resources_.getString(R.string.error_msg_data);
        netUtils = NetUtils_.getInstance_(context_);
    }

    /**
     * Once an instance exists, later calls ignore their context argument.
     */
    public static MsgLogic_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new MsgLogic_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
