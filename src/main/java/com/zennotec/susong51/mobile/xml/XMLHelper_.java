/*
 * Keeps one XMLHelper_ for the process: the first getInstance_ call builds it on the application
 * context, and every later call returns that same object whatever context it passes.
 */
package com.zennotec.susong51.mobile.xml;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class XMLHelper_
    extends XMLHelper
{

    private Context context_;
    private static XMLHelper_ instance_;

    private XMLHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static XMLHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The application context is not an Activity, so the Activity branches in init_ and
            // afterSetContentView_ do nothing for this instance.
            instance_ = new XMLHelper_(context.getApplicationContext());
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
