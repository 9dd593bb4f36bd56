/*
 * Builds XMLWritZipHandler instances with their EncryptionUtils filled in. init_ stores the
 * context and fetches EncryptionUtils_ for it, and both the constructor and rebind run it.
 * afterSetContentView_ passes the call on to that EncryptionUtils only when the context is an
 * Activity.
 */
package com.zennotec.susong51.mobile.xml.handler;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.utils.EncryptionUtils_;

public final class XMLWritZipHandler_
    extends XMLWritZipHandler
{

    private Context context_;

    private XMLWritZipHandler_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((EncryptionUtils_) encryptionUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        // Must be set before a parse reaches zipData, which is decoded through this field.
        encryptionUtils = EncryptionUtils_.getInstance_(context_);
    }

    public static XMLWritZipHandler_ getInstance_(Context context) {
        // Each call builds a new instance; the EncryptionUtils it holds is the shared singleton.
        return new XMLWritZipHandler_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
