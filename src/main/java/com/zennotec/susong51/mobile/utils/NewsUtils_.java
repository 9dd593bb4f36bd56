/*
 * Subclass of NewsUtils that fills the injected fields from a given Context. init_ stores the
 * context, takes the Susong51Application only when the context is an Activity, and fetches the
 * three helper instances. getInstance_ builds a new object on every call, and rebind reruns init_
 * with another context.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.Susong51Application;

public final class NewsUtils_
    extends NewsUtils
{

    private Context context_;

    private NewsUtils_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Passes the after-layout callback on to the three helpers, but only for an Activity context.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((DownloadHelper_) downloadHelper).afterSetContentView_();
            ((FileUtils_) fileUtils).afterSetContentView_();
            ((NetUtils_) netUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
            application = ((Susong51Application) activity.getApplication());
        }
        context = context_;
        downloadHelper = DownloadHelper_.getInstance_(context_);
        fileUtils = FileUtils_.getInstance_(context_);
        netUtils = NetUtils_.getInstance_(context_);
    }

    public static NewsUtils_ getInstance_(Context context) {
        return new NewsUtils_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
