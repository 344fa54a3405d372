/*
 * Runs once per process through init: it records the SIM operator code and registers an app-wide
 * receiver for connectivity changes. Whenever a change leaves a connected active network while
 * service info still isn't loaded, it asks ServiceInfoManager to refresh asynchronously. A start
 * without network thus gets its service info once a connection appears.
 */
package com.wellara.trivia.network.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;

/**
 * 网络恢复时补拉启动时没拿到的服务信息
 */
public class NetworkChangeMonitor {
    private static final NetworkChangeMonitor INSTANCE = new NetworkChangeMonitor();
    private boolean initialized;

    public static NetworkChangeMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        // Repeat calls return early, so the receiver is registered only once; synchronized stops
        // two racing calls from both passing the check.
        if (initialized) {
            return;
        }
        initialized = true;
        TelephonyManager telephony = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        // simOperator keeps its "" default when there is no telephony service or the operator is
        // null.
        if (telephony != null && telephony.getSimOperator() != null) {
            NetworkConfig.simOperator = telephony.getSimOperator();
        }
        // The receiver is registered on the Application context and no reference to it is kept, so
        // it stays registered for the life of the process.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                // The receiver keeps firing after service info has loaded, but each later
                // broadcast stops at this check.
                if (info != null && info.isConnected() && !ServiceInfoManager.getInstance().isLoaded()) {
                    ServiceInfoManager.getInstance().refreshAsync();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
