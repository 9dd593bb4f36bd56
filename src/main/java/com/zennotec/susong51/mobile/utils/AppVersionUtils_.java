/*
 * Builds the single shared AppVersionUtils instance. getInstance_ creates it lazily with the
 * application context. init_ sets the context and the three helper fields and then calls
 * initPackageInfo last, because that method reads the context. The first caller's context is kept
 * for the life of the process, and rebind does nothing.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AppVersionUtils_ extends AppVersionUtils {

    private Context context_;

    private static AppVersionUtils_ instance_;

    private AppVersionUtils_(Context context) {

        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((DownloadUtils_) downloadUtils).afterSetContentView_();
            ((NetworkStateUtils_) networkStateUtils).afterSetContentView_();
            ((ConfigUtils_) configUtils).afterSetContentView_();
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
        downloadUtils = DownloadUtils_.getInstance_(context_);
        networkStateUtils = NetworkStateUtils_.getInstance_(context_);
        configUtils = ConfigUtils_.getInstance_(context_);
        initPackageInfo();
    }

    public static AppVersionUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            // Passing the application context keeps the singleton from holding on to the Activity
            // or Service that first asked for it.
            instance_ = new AppVersionUtils_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
