/*
 * Single shared WritIconUtils subclass with no fields to inject. getInstance_ creates it once from
 * the application context and returns the same object after that.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class WritIconUtils_
    extends WritIconUtils
{

    private Context context_;
    private static WritIconUtils_ instance_;

    private WritIconUtils_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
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
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance unchanged.
     */
    public static WritIconUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new WritIconUtils_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Leaves the instance bound to the application context it was created with.
     */
    public void rebind(Context context) {
    }

}
