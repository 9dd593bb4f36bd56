/*
 * Supplies one shared MsgCache from the application context. Building it first wires in the shared
 * MsgLogic instance and then loads the message list, so the first getInstance_ call also performs
 * the initial load.
 */
package com.zennotec.susong51.mobile.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.logic.MsgLogic_;

public final class MsgCache_ extends MsgCache {
    private Context context_;
    private static MsgCache_ instance_;

    private MsgCache_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((MsgLogic_) msgLogic).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        // This must come before initLoad, because load calls msgLogic.initMsgList and would throw
        // a NullPointerException on a null field.
        msgLogic = MsgLogic_.getInstance_(context_);
        initLoad();
    }

    public static MsgCache_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new MsgCache_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
