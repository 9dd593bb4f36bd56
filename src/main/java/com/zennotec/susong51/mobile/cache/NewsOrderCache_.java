/*
 * Builds a NewsOrderCache bound to the given context. Unlike the other caches, getInstance_
 * returns a new object on every call, so each caller holds its own list. rebind swaps in the new
 * context and runs init_ again.
 */
package com.zennotec.susong51.mobile.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class NewsOrderCache_ extends NewsOrderCache {
    private Context context_;

    private NewsOrderCache_(Context context) {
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

    public static NewsOrderCache_ getInstance_(Context context) {
        return new NewsOrderCache_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
