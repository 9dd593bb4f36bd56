/*
 * Fills the inherited fields of AjcxLogic from an Android Context: config preferences, three error
 * strings read from resources, the owning Activity when the context is one, and the NetUtils_,
 * FyCache_ and AjCache_ helpers. getInstance_ builds a new object on every call. rebind swaps the
 * context and runs the same wiring again. afterSetContentView_ forwards to the three helpers only
 * when the context is an Activity.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.AjCache_;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

public final class AjcxLogic_
    extends AjcxLogic
{

    private Context context_;

    private AjcxLogic_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((NetUtils_) netUtils).afterSetContentView_();
            ((FyCache_) fyCache).afterSetContentView_();
            ((AjCache_) ajCache).afterSetContentView_();
        }
    }

    /**
     * The unchecked cast means this works only for an Activity context; any other context throws
     * ClassCastException.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        configPrefs = new ConfigPrefs_(context_);
        Resources resources_ = context_.getResources();
        ERROR_SAVE_DATA = resources_.getString(R.string.error_save_data);
        ERROR_MSG_DATA = resources_.getString(R.string.error_msg_data);
        ERROR_MSG_UNKNOW = resources_.getString(R.string.error_msg_unknow);
        // For a non-Activity context, activity is left unassigned, or keeps its earlier value
        // after rebind.
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        }
        netUtils = NetUtils_.getInstance_(context_);
        fyCache = FyCache_.getInstance_(context_);
        ajCache = AjCache_.getInstance_(context_);
    }

    public static AjcxLogic_ getInstance_(Context context) {
        return new AjcxLogic_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
