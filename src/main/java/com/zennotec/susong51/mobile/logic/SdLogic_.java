/*
 * Supplies SdLogic as one shared object. getInstance_ builds it once from the application context,
 * and the constructor stores that context and then calls init_. init_ fills the inherited helper
 * fields with each helper's own getInstance_ result. afterSetContentView_ passes the same callback
 * on to every helper, cast to its concrete type, but only while the stored context is an Activity.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.cache.SdCourtCache_;
import com.zennotec.susong51.mobile.utils.ConfigUtils_;
import com.zennotec.susong51.mobile.utils.DownloadUtils_;
import com.zennotec.susong51.mobile.utils.EncryptionUtils_;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.utils.WritIconUtils_;
import com.zennotec.susong51.mobile.utils.ZipUtils_;
import com.zennotec.susong51.mobile.xml.handler.XMLCourtListHandler_;
import com.zennotec.susong51.mobile.xml.handler.XMLSdSuccessHandler_;
import com.zennotec.susong51.mobile.xml.handler.XMLWritZipHandler_;

public final class SdLogic_
    extends SdLogic
{

    private Context context_;

    /**
     * Private, so instances come only from getInstance_. The context is stored before init_ runs
     * because init_ reads context_.
     */
    private SdLogic_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * The casts rely on init_ having filled each field from the concrete helper's getInstance_.
     * The whole body is skipped for any context that is not an Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((NetUtils_) netUtils).afterSetContentView_();
            ((DownloadUtils_) downloadUtils).afterSetContentView_();
            ((XMLSdSuccessHandler_) xMLSdSuccessHandler).afterSetContentView_();
            ((EncryptionUtils_) encryptionUtils).afterSetContentView_();
            ((LoginCache_) loginCache).afterSetContentView_();
            ((XMLCourtListHandler_) xMLCourtListHandler).afterSetContentView_();
            ((WritIconUtils_) writIconUtils).afterSetContentView_();
            ((ConfigUtils_) configUtils).afterSetContentView_();
            ((SdCourtCache_) sdCourtCache).afterSetContentView_();
            ((XMLWritZipHandler_) xMLWritZipHandler).afterSetContentView_();
            ((ZipUtils_) zipUtils).afterSetContentView_();
            ((SdCache_) sdCache).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        // Sets the context field inherited from SdLogic to the same context that is handed to
        // every helper below.
        this.context = context_;
        netUtils = NetUtils_.getInstance_(context_);
        downloadUtils = DownloadUtils_.getInstance_(context_);
        xMLSdSuccessHandler = XMLSdSuccessHandler_.getInstance_(context_);
        encryptionUtils = EncryptionUtils_.getInstance_(context_);
        loginCache = LoginCache_.getInstance_(context_);
        xMLCourtListHandler = XMLCourtListHandler_.getInstance_(context_);
        writIconUtils = WritIconUtils_.getInstance_(context_);
        configUtils = ConfigUtils_.getInstance_(context_);
        sdCourtCache = SdCourtCache_.getInstance_(context_);
        xMLWritZipHandler = XMLWritZipHandler_.getInstance_(context_);
        zipUtils = ZipUtils_.getInstance_(context_);
        sdCache = SdCache_.getInstance_(context_);
    }

    /**
     * Lazy singleton: only the first call's context is used, converted to its application context.
     * Later calls return the stored instance and ignore their argument.
     */
    public static SdLogic_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SdLogic_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

    private static SdLogic_ instance_;

}
