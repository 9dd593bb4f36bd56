/*
 * Concrete singleton subclass of NetworkStateUtils that fills its cm and wifi fields with the
 * system ConnectivityManager and WifiManager. The first call to getInstance_ looks both up from
 * the application context, and later calls return that same instance whatever context they pass.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;

public final class NetworkStateUtils_
    extends NetworkStateUtils
{

    private Context context_;
    private static NetworkStateUtils_ instance_;

    private NetworkStateUtils_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
        } else {
            return;
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity)context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        // Both services are fetched once and then kept for the life of the instance.
        cm = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
        wifi = ((WifiManager) context_.getSystemService(Context.WIFI_SERVICE));
    }

    public static NetworkStateUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new NetworkStateUtils_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
