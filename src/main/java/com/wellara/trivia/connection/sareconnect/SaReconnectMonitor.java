/*
 * Keeps the holder connected. From construction it polls once a second and calls reconnect when
 * the holder is neither connected nor connecting. It also reconnects at once on an exception, a
 * connect failure or an inactive channel if the holder is still not connected.
 */
package com.wellara.trivia.connection.sareconnect;

import com.wellara.trivia.connection.core.ConnectionListener;
import com.wellara.trivia.connection.broadcast.SaConnectionHolder;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class SaReconnectMonitor extends ConnectionListener.ConnectionListenerAdapter {
    private final SaConnectionHolder connection;
    private Subscription monitorTask;

    public SaReconnectMonitor(SaConnectionHolder connection) {
        this.connection = connection;
        startMonitor();
    }
    /* 每一秒就判断一次长链接, 如果没有链接上，就进行重新链接 */
    private void startMonitor() {
        // The first check runs one second after construction, then every second. The isConnecting
        // test keeps the poll from restarting an attempt already under way.
        monitorTask = RxExecutors.Computation.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (!connection.isConnected() && !connection.isConnecting()) {
                    LogUtils.warn(true, "500ms依然没有链接上，尝试重新链接");
                    reconnect();
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onException(Throwable cause) {
        if (!connection.isConnected())
            reconnect();
    }

    @Override
    public void onConnectFailed(Throwable cause) {
        if (!connection.isConnected())
            reconnect();
    }

    @Override
    public void onConnected() {
        super.onConnected();
    }

    @Override
    public void onChannelInactive() {
        if (!connection.isConnected())
            reconnect();
    }


    private void reconnect() {
        connection.reconnect();
    }
}
