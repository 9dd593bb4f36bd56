/*
 * Fills a CheckNetcaseLogic from a Context by loading its three error strings from resources and
 * getting the NetUtils_ instance. getInstance_ creates a new object on every call, and rebind
 * replaces the context and reloads each field from it. afterSetContentView_ forwards to NetUtils_
 * only for Activity contexts.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.NetUtils_;

public final class CheckNetcaseLogic_
    extends CheckNetcaseLogic
{

    private Context context_;

    private CheckNetcaseLogic_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((NetUtils_) netUtils).afterSetContentView_();
        }
    }

    /**
     * Works only when the context is an Activity; any other context makes the cast throw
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
        Resources resources_ = context_.getResources();
        ERROR_MSG_DATA = resources_.getString(R.string.error_msg_data);
        ERROR_SAVE_DATA = resources_.getString(R.string.error_save_data);
        ERROR_MSG_UNKNOW = resources_.getString(R.string.error_msg_unknow);
        netUtils = NetUtils_.getInstance_(context_);
    }

    public static CheckNetcaseLogic_ getInstance_(Context context) {
        return new CheckNetcaseLogic_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
