/*
 * Supplies the single ConfigUtils instance and gives it a ConfigPrefs_ built from the application
 * context before any of its methods run.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ConfigUtils_
    extends ConfigUtils
{

    private Context context_;
    private static ConfigUtils_ instance_;

    private ConfigUtils_(Context context) {
        context_ = context;
        init_();
    }

    public static ConfigUtils_ getInstance_(Context context) {
        // Only the first call creates the instance, from the application context rather than an
        // Activity's. Later calls return that same instance whatever context they pass.
        if (instance_ == null) {
            instance_ = new ConfigUtils_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        configPrefs = new ConfigPrefs_(context_);
    }

}
