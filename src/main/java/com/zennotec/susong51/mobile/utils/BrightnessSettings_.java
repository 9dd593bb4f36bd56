/*
 * Lazily creates and holds one BrightnessSettings instance per process, bound to the application
 * context of the first caller. init_ only copies that context into the inherited context field,
 * and afterSetContentView_ and rebind do nothing.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class BrightnessSettings_ extends BrightnessSettings {

    private Context context_;

    private static BrightnessSettings_ instance_;

    private BrightnessSettings_(Context context) {

        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        Activity activity_ = (Activity)context_;
        return activity_.findViewById(id);
    }

    
    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = (Activity)this.context_;
        }
        context = context_;
    }

    public static BrightnessSettings_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new BrightnessSettings_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
