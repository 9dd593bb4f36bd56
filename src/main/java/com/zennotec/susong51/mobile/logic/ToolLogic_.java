/*
 * Supplies ToolLogic as a single shared object built from the application context on the first
 * getInstance_ call. init_ fills the inherited netUtils field with the shared NetUtils_ instance.
 * afterSetContentView_ forwards the callback only while the stored context is an Activity.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.utils.NetUtils_;

public final class ToolLogic_
    extends ToolLogic
{

    private Context context_;

    private ToolLogic_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((NetUtils_) netUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        netUtils = NetUtils_.getInstance_(context_);
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static ToolLogic_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ToolLogic_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

    private static ToolLogic_ instance_;

}
