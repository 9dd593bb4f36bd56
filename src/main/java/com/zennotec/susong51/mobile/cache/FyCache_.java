/*
 * Supplies one shared FyCache built from the application context on the first getInstance_ call,
 * and later calls return that same instance. init_ runs no loading, so the court data stays empty
 * until load is called.
 */
package com.zennotec.susong51.mobile.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class FyCache_ extends FyCache {
    private Context context_;
    private static FyCache_ instance_;

    private FyCache_(Context context) {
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

    public static FyCache_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new FyCache_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
