/*
 * Subclass that supplies the single SdCache instance. getInstance_ builds it once with the
 * application context, assigns the LoginCache_, ConfigUtils_ and FileUtils_ singletons, and then
 * calls initLoad, so the first call runs the database load on the calling thread.
 */
package com.zennotec.susong51.mobile.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.utils.ConfigUtils_;
import com.zennotec.susong51.mobile.utils.FileUtils_;

public final class SdCache_
    extends SdCache
{

    /**
     * Created on the first getInstance_ call and returned by every later call, whatever context is
     * passed.
     */
    private static SdCache_ instance_;
    private Context context_;

    private SdCache_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((LoginCache_) loginCache).afterSetContentView_();
            ((ConfigUtils_) configUtils).afterSetContentView_();
            ((FileUtils_) fileUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    public void rebind(Context context) {
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        // The dependencies must be assigned before initLoad, because the load queries read the
        // user id from loginCache.
        loginCache = LoginCache_.getInstance_(context_);
        configUtils = ConfigUtils_.getInstance_(context_);
        fileUtils = FileUtils_.getInstance_(context_);
        initLoad();
    }

    public static SdCache_ getInstance_(Context context) {
        if (instance_ == null) {
            // Keeps the application context rather than the passed context, since the instance
            // outlives any caller.
            instance_ = new SdCache_(context.getApplicationContext());
        }
        return instance_;
    }

}
