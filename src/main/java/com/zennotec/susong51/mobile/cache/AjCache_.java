/*
 * Supplies the single shared AjCache. getInstance_ builds it on the first call from the
 * application context of whatever context it is given, and every later call returns that same
 * object and ignores its argument.
 */
package com.zennotec.susong51.mobile.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AjCache_ extends AjCache {
    private Context context_;
    private static AjCache_ instance_;

    private AjCache_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
    }

    public static AjCache_ getInstance_(Context context) {
        if (instance_ == null) {
            // The application context is kept rather than the caller's context, so the instance
            // does not hold on to any one Activity.
            instance_ = new AjCache_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
