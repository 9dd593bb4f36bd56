/*
 * Single shared ZipUtils subclass: getInstance_ creates it once from the first caller's
 * application context and returns that object on every later call.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ZipUtils_
    extends ZipUtils
{

    private Context context_;
    private static ZipUtils_ instance_;

    private ZipUtils_(Context context) {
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

    public static ZipUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ZipUtils_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * No-op, so later contexts never replace the stored one.
     */
    public void rebind(Context context) {
    }

}
