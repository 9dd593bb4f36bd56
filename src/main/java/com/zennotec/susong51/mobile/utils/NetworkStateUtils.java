/*
 * Reports whether an active network connection exists, using the ConnectivityManager that the
 * annotation framework injects as a system service.
 */
package com.zennotec.susong51.mobile.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.api.Scope;

/**
 * 网络状态工具类
 */
@EBean(scope = Scope.Singleton)
public class NetworkStateUtils {

    @SystemService
    ConnectivityManager cm;

    @SystemService
    WifiManager wifi;

    /**
     * 当前是否有可用的网络连接
     */
    public boolean isOnline() {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
