/*
 * Builds DataCleanManager objects and fills their configPrefs and fileUtils from a given context.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class DataCleanManager_
    extends DataCleanManager
{

    private Context context_;

    private DataCleanManager_(Context context) {
        context_ = context;
        init_();
    }

    public static DataCleanManager_ getInstance_(Context context) {
        // Each call makes a new object, unlike the shared ConfigUtils_ and DownloadUtils_
        // instances.
        return new DataCleanManager_(context);
    }

    public void rebind(Context context) {
        // Swapping the context rebuilds configPrefs and refetches fileUtils, so both follow the
        // new context.
        context_ = context;
        init_();
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    public void afterSetContentView_() {
        // fileUtils is told that the layout is set only when the context is an Activity.
        if (context_ instanceof Activity) {
            ((FileUtils_) fileUtils).afterSetContentView_();
        }
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        configPrefs = new ConfigPrefs_(context_);
        fileUtils = FileUtils_.getInstance_(context_);
    }

}
