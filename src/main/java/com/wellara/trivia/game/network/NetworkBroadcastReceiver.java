/*
 * Turns connectivity broadcasts into EventBus events by reading the wifi and mobile states. Mobile
 * connected with wifi down posts NetworkStateEvent(false); wifi connected posts
 * NetworkStateEvent(true) whatever the mobile state; neither connected posts
 * NetworkDisconnectedEvent.
 */
package com.wellara.trivia.game.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // If the system service is null, no event is posted.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {

            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A missing NetworkInfo becomes a null state; a null wifi state matches no branch, so
            // nothing is posted.
            NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
            // Example: wifi DISCONNECTED and mobile CONNECTED takes the first branch; wifi
            // DISCONNECTED and mobile null takes the second.
            NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
            // The first branch needs both infos; the second treats missing mobile info as
            // not connected.
            if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {

                //手机网络连接成功
                EventBus.getDefault().post(new NetworkStateEvent(false));
            } else if (wifiState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {

                //手机没有任何的网络
                EventBus.getDefault().post(new NetworkDisconnectedEvent());
            } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {

                //无线网络连接成功
                EventBus.getDefault().post(new NetworkStateEvent(true));
            }
        }

    }
}
