/*
 * Concrete subclass of NetUtils that fills the fields the parent only declares: preferences, the
 * error message strings from resources, and the EncryptionUtils and LoginCache instances.
 * getInstance_ creates a single instance from the application context on its first call, and init_
 * runs inside the constructor, so every field is set before any caller receives the instance.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;

public final class NetUtils_
    extends NetUtils
{

    private Context context_;
    private static NetUtils_ instance_;

    private NetUtils_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((EncryptionUtils_)encryptionUtils).afterSetContentView_();
            ((LoginCache_)loginCache).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity)context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        configPrefs = new ConfigPrefs_(context_);
        Resources resources_ = context_.getResources();
        ERROR_MSG_UNKNOW = resources_.getString(R.string.error_msg_unknow);
        ERROR_MSG_USERNAME_EMPTY = resources_.getString(R.string.error_msg_username_empty);
        ERROR_MSG_DATA = resources_.getString(R.string.error_msg_data);
        ERROR_MSG_NETWORD = resources_.getString(R.string.error_msg_local_network);
        encryptionUtils = EncryptionUtils_.getInstance_(context_);
        loginCache = LoginCache_.getInstance_(context_);
    }

    public static NetUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            // Stores the application context rather than the caller's, so the singleton never
            // holds an Activity; as a result context_ is not an Activity and afterSetContentView_
            // does nothing.
            instance_ = new NetUtils_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
