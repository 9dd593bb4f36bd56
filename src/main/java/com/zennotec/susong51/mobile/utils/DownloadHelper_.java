/*
 * Builds DownloadHelper objects bound to a context. It wires in the system DownloadManager, the
 * shared FileUtils_ instance and, when that context is an Activity, the Susong51Application.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.Susong51Application;

public final class DownloadHelper_
    extends DownloadHelper
{

    private Context context_;

    private DownloadHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static DownloadHelper_ getInstance_(Context context) {
        // Each call makes a fresh object; rebind swaps the context and redoes the wiring.
        return new DownloadHelper_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((FileUtils_) fileUtils).afterSetContentView_();
        }
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
            // application is assigned only in this branch, so it remains null for a non-Activity
            // context.
            application = ((Susong51Application) activity.getApplication());
        }
        downloadManager = ((DownloadManager) context_
            .getSystemService(Context.DOWNLOAD_SERVICE));
        fileUtils = FileUtils_.getInstance_(context_);
    }

}
