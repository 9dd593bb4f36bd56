/*
 * Supplies the single DownloadUtils instance. It gives that instance a ConfigPrefs_ and the shared
 * XMLHelper_, EncryptionUtils_ and NetUtils_ instances, all built from the application context.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.xml.XMLHelper_;

public final class DownloadUtils_
    extends DownloadUtils
{

    private Context context_;
    private static DownloadUtils_ instance_;

    private DownloadUtils_(Context context) {
        context_ = context;
        init_();
    }

    public static DownloadUtils_ getInstance_(Context context) {
        // Only the first call builds the instance, and the first caller's application context is
        // kept for every later call.
        if (instance_ == null) {
            instance_ = new DownloadUtils_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    public void afterSetContentView_() {
        // Layout completion is forwarded to the three helpers only when the stored context is an
        // Activity.
        if (context_ instanceof Activity) {
            ((XMLHelper_) xMLHelper).afterSetContentView_();
            ((EncryptionUtils_) encryptionUtils).afterSetContentView_();
            ((NetUtils_) netUtils).afterSetContentView_();
        }
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // The helpers are fetched here during construction, so they are ready before any download
        // method runs.
        configPrefs = new ConfigPrefs_(context_);
        xMLHelper = XMLHelper_.getInstance_(context_);
        encryptionUtils = EncryptionUtils_.getInstance_(context_);
        netUtils = NetUtils_.getInstance_(context_);
    }

}
