/*
 * Reads connectivity from the platform ConnectivityManager. getAPN maps the active network to an
 * APN value, and isNetworkActive applies getAPN to the application context held by
 * NetworkMonitorManager, so it only reflects real state once that manager's init has run.
 */
package com.garlevel.loan.common.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlevel.loan.common.utils.net.manager.NetworkMonitorManager;

/**
 * Connectivity checks. isNetworkActive uses the context NetworkMonitorManager.init was given.
 */
public class NetWorkUtil {

    /**
     * Before NetworkMonitorManager.init has run the state is unknown, and the network counts as
     * active.
     */
    public static boolean isNetworkActive() {
        Context context = NetworkMonitorManager.getInstance().getContext();
        if (context == null) {
            return true;
        }
        // Any connected type, whether WIFI, MOBILE or OTHER, counts as active; only NONE counts as
        // inactive.
        return getAPN(context) != APN.NONE;
    }

    public static APN getAPN(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network and one that exists but is not connected both map to NONE.
        if (info == null || !info.isConnected()) {
            return APN.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return APN.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return APN.MOBILE;
            // Any connection type other than Wi-Fi or mobile, such as ethernet, falls into OTHER.
            default:
                return APN.OTHER;
        }
    }
}
