/*
 * Builds XMLCourtListHandler instances for a context. getInstance_ returns a new one each time
 * holding that context, and rebind swaps the context. Nothing is injected, so init_ and
 * afterSetContentView_ do nothing beyond that.
 */
package com.zennotec.susong51.mobile.xml.handler;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class XMLCourtListHandler_
    extends XMLCourtListHandler
{

    private Context context_;

    private XMLCourtListHandler_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    /**
     * Casts the stored context to Activity, so this throws ClassCastException when the handler was
     * built from any other kind of context.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    /**
     * No fields are injected here; setup only stores the context.
     */
    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
    }

    public static XMLCourtListHandler_ getInstance_(Context context) {
        // Each call builds a new instance.
        return new XMLCourtListHandler_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
