/*
 * Supplies one shared EncryptionUtils instance, created on first request from the application
 * context. It stores that context but wires no other fields.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class EncryptionUtils_
    extends EncryptionUtils
{

    private Context context_;
    private static EncryptionUtils_ instance_;

    private EncryptionUtils_(Context context) {
        context_ = context;
        init_();
    }

    public static EncryptionUtils_ getInstance_(Context context) {
        // Later calls return the first instance and ignore the context passed in.
        if (instance_ == null) {
            instance_ = new EncryptionUtils_(context.getApplicationContext());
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
    }

}
