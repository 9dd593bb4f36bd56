/*
 * Subclass that supplies the single SdCourtCache instance. getInstance_ builds it once with the
 * application context and immediately loads the court map from the database.
 */
package com.zennotec.susong51.mobile.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class SdCourtCache_
    extends SdCourtCache
{

    private static SdCourtCache_ instance_;
    private Context context_;

    private SdCourtCache_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {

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
        // SdCourtCache has no injected fields, so loading can start right away.
        initLoad();
    }

    public static SdCourtCache_ getInstance_(Context context) {
        if (instance_ == null) {
            // Later calls return this instance whatever context they pass.
            instance_ = new SdCourtCache_(context.getApplicationContext());
        }
        return instance_;
    }

}
