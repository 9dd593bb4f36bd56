/*
 * Subclasses LxfgLogic to supply one shared instance, created on the first getInstance_ call,
 * whose init_ fills configPrefs and netUtils before any request method is used.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

public final class LxfgLogic_
    extends LxfgLogic
{

    private Context context_;
    private static LxfgLogic_ instance_;

    private LxfgLogic_(Context context) {
        context_ = context;
        init_();
    }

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
            Activity context_ = ((Activity) this.context_);
        }
        // Both injected fields are built here from the stored context.
        configPrefs = new ConfigPrefs_(context_);
        netUtils = NetUtils_.getInstance_(context_);
    }

    public static LxfgLogic_ getInstance_(Context context) {
        // Only the first call's context is used, and its application context is kept, so the
        // singleton holds no Activity.
        if (instance_ == null) {
            instance_ = new LxfgLogic_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
