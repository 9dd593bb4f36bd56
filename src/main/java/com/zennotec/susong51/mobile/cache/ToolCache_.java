/*
 * Subclass that supplies the single ToolCache instance. getInstance_ builds it once with the
 * application context, assigns the ToolLogic_ singleton, and then fills the tool map through
 * initLoad.
 */
package com.zennotec.susong51.mobile.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.logic.ToolLogic_;

public final class ToolCache_
    extends ToolCache
{

    private static ToolCache_ instance_;
    private Context context_;

    private ToolCache_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((ToolLogic_) toolLogic).afterSetContentView_();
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
        // Must come before initLoad: load calls toolLogic.initToolMap, and toolLogic is null until
        // this assignment.
        toolLogic = ToolLogic_.getInstance_(context_);
        initLoad();
    }

    public static ToolCache_ getInstance_(Context context) {
        if (instance_ == null) {
            // Created once; later calls return the same instance whatever context they pass.
            instance_ = new ToolCache_(context.getApplicationContext());
        }
        return instance_;
    }

}
