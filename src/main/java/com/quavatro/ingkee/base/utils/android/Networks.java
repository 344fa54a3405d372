/*
 * Answers connectivity questions from the active NetworkInfo, fetched fresh each time through the
 * ContextUtils context. Each failure on the way, whether no context, no service or a runtime
 * error, is reported as no network.
 */
package com.quavatro.ingkee.base.utils.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavatro.ingkee.base.utils.ContextUtils;

/**
 * State of the active network, read from ConnectivityManager on every call.
 */
@SuppressWarnings("deprecation")
public final class Networks {

    private Networks() {
    }

    private static NetworkInfo activeNetwork() {
        Context context = ContextUtils.getContext();
        if (context == null) {
            return null;
        }
        // getSystemService can return null, which is treated like no active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            // No ACCESS_NETWORK_STATE permission or a broken system service.
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // Available means a connection is possible, which can be true before one is established;
        // isConnected checks for an established connection.
        return info != null && info.isAvailable();
    }

    public static boolean isAvailable() {
        // Gives the same answer as isNetworkAvailable.
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE", ... or "NONE" without an active network.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info == null ? "NONE" : info.getTypeName();
    }
}
