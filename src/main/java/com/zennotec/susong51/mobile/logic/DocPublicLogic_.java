/*
 * Fills a DocPublicLogic from a Context: config preferences, three message strings from resources,
 * the Activity when the context is one, and a NetUtils_ instance. showMsg is overridden to post
 * the parent's toast through a Handler, so the toast runs on that Handler's thread. getInstance_
 * makes a new object on every call, and rebind rewires the context-derived fields.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

public final class DocPublicLogic_
    extends DocPublicLogic
{

    private Context context_;
    /**
     * new Handler() binds to the looper of the thread that builds this object, so construction
     * must happen on a thread with a looper, such as the main thread, or it throws.
     */
    private Handler handler_ = new Handler();

    private DocPublicLogic_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((NetUtils_) netUtils).afterSetContentView_();
        }
    }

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
        ERROR_MSG_DATA = resources_.getString(R.string.error_msg_data);
        ERROR_NO_FIND = resources_.getString(R.string.no_search_docs);
        ERROR_NO_MORE = resources_.getString(R.string.no_more_docs);
        // For a non-Activity context, activity stays unassigned, or keeps its earlier value after
        // rebind.
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        }
        netUtils = NetUtils_.getInstance_(context_);
    }

    public static DocPublicLogic_ getInstance_(Context context) {
        return new DocPublicLogic_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showMsg(final String msg) {
        // A RuntimeException thrown while showing the toast is logged rather than propagated on
        // the Handler's thread.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    DocPublicLogic_
                        .super
                        .showMsg(msg);
                } catch (final RuntimeException e) {
                    Log.e("DocPublicLogic_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
