/*
 * At app start, launches the network warmup on the IO executor, storing its result in
 * NetworkConfig.warmupResult before calling finishWarmup. It then registers the connectivity
 * receiver, replaces the shared HTTP client and initialises the change monitor. The warmup runs in
 * the background, so these later steps may run before it ends.
 */
package com.wellara.trivia.network;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;
import com.wellara.trivia.network.core.NetworkChangeMonitor;
import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.network.core.NetworkWarmup;
import com.wellara.trivia.network.netchange.NetworkChangeReceiver;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;
import com.quavatro.ingkee.network.http.HttpClientProvider;

import java.util.concurrent.TimeUnit;

public class NetworkModule extends BaseApplication {
    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                NetworkConfig.warmupResult = NetworkWarmup.warmup();
                NetworkWarmup.finishWarmup();
            }
        });
        NetworkChangeReceiver.registerNetworkReceiver(application);
        // Starts from the current client's builder, sets connect, read and write timeouts to 4
        // seconds each, and installs the result as the shared client.
        HttpClientProvider.setClient(HttpClientProvider.getClient().newBuilder().connectTimeout(4L, TimeUnit.SECONDS).readTimeout(4L, TimeUnit.SECONDS).writeTimeout(4L, TimeUnit.SECONDS).build());
        NetworkChangeMonitor.getInstance().init(application);
    }
}
