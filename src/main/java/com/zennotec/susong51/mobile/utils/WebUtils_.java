/*
 * Single shared WebUtils subclass: getInstance_ builds it once from the application context and
 * returns that same object afterwards, ignoring later contexts. init_ fills networkStateUtils from
 * NetworkStateUtils_.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class WebUtils_
    extends WebUtils
{

    private Context context_;
    private static WebUtils_ instance_;

    private WebUtils_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Forwards the after-layout callback to networkStateUtils only when the stored context is an
     * Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((NetworkStateUtils_) networkStateUtils).afterSetContentView_();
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
        networkStateUtils = NetworkStateUtils_.getInstance_(context_);
    }

    public static WebUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new WebUtils_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing, so the instance stays bound to the context it was created with.
     */
    public void rebind(Context context) {
    }

}
