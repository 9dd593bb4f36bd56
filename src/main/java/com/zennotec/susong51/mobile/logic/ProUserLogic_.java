/*
 * Subclass of ProUserLogic that fills in its dependencies by hand and keeps one instance per
 * process. getInstance_ creates the object once, bound to the application context. init_ then
 * reads the two error strings from resources and fetches the LoginCache_ and NetUtils_ singletons
 * for that same context.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

public final class ProUserLogic_
    extends ProUserLogic
{

    private static ProUserLogic_ instance_;
    private Context context_;

    private ProUserLogic_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((LoginCache_) loginCache).afterSetContentView_();
            ((NetUtils_) netUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity context_ = ((Activity) this.context_);
        }
        Resources resources_ = context_.getResources();
        // Resource strings are read once here, so the error messages keep the language that was
        // active when the singleton was created.
        ERROR_MSG_UNKNOW = resources_.getString(R.string.error_msg_unknow);
        ERROR_MSG_DATA = resources_.getString(R.string.error_msg_data);
        loginCache = LoginCache_.getInstance_(context_);
        netUtils = NetUtils_.getInstance_(context_);
    }

    public static ProUserLogic_ getInstance_(Context context) {
        if (instance_ == null) {
            // Later calls return this first instance and ignore their context argument.
            instance_ = new ProUserLogic_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
