/*
 * Registers one receiver for a broad set of system broadcasts but acts only on connectivity
 * changes. For each one it posts work to the main thread. That work stores the current network
 * type in NetworkConfig, then posts a NetworkStateEvent with current availability, followed by a
 * NetworkRefreshEvent, on the default EventBus. Subscribers therefore get the state event before
 * the refresh event.
 */
package com.wellara.trivia.network.netchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.wellara.trivia.network.Network;
import com.wellara.trivia.network.config.NetworkConfig;
import com.quavatro.ingkee.base.utils.android.Networks;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

  /**
   * Each call registers a new receiver instance with the given context. Priority is set to
   * Integer.MAX_VALUE, the highest ordering value a filter can take.
   */
  public static void registerNetworkReceiver(Context context) {
    IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    filter.addAction("com.tencent.auth.BROWSER"); // qq登录
    filter.addAction("android.media.AUDIO_BECOMING_NOISY"); // 耳机拔出
    filter.addAction(Intent.ACTION_SHUTDOWN); //关机广播
    filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); //电话状态广播
    filter.addAction(Intent.ACTION_HEADSET_PLUG); //插拔耳机
    filter.addAction("com.tencent.auth.BROWSER");

    filter.addAction(Intent.ACTION_HEADSET_PLUG);
    filter.setPriority(Integer.MAX_VALUE);

    context.registerReceiver(new NetworkChangeReceiver(), filter);
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    // Every action other than CONNECTIVITY_ACTION returns here, so the other actions in the filter
    // lead to no work in this method.
    if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      return;
    }
    // The work runs on the main looper after onReceive returns, so the static network type and the
    // events are updated from the main thread.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // The type is stored before the events are posted, so subscribers that read
        // NetworkConfig.networkType see the new value.
        NetworkConfig.networkType = Network.getNetworkType(context);
        EventBus.getDefault().post(new NetworkStateEvent(Networks.isNetworkAvailable()));
        if (Network.getNetworkMode() != Network.NetworkMode.NO_AVAILABLE_NETWORK) {

        }
        EventBus.getDefault().post(new NetworkRefreshEvent());
      }
    });
  }
}
