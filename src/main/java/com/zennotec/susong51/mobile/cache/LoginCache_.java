/*
 * Supplies one shared LoginCache. The first getInstance_ call builds it with the application
 * context of its argument, and every later call returns that same object. Construction runs init_,
 * which does no loading or injection.
 */
package com.zennotec.susong51.mobile.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class LoginCache_ extends LoginCache {
    private Context context_;
    private static LoginCache_ instance_;

    private LoginCache_(Context context) {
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

    public static LoginCache_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new LoginCache_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
