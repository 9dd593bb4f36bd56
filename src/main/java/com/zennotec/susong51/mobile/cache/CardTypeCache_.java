/*
 * Supplies one shared CardTypeCache built from the application context. The constructor runs
 * init_, which calls initCardTypeList, so the table is filled exactly once, when getInstance_
 * first creates the instance.
 */
package com.zennotec.susong51.mobile.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class CardTypeCache_ extends CardTypeCache {
    private Context context_;
    private static CardTypeCache_ instance_;

    private CardTypeCache_(Context context) {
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
        initCardTypeList();
    }

    public static CardTypeCache_ getInstance_(Context context) {
        // Later calls return the first instance and ignore the context passed in.
        if (instance_ == null) {
            instance_ = new CardTypeCache_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
