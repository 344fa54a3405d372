/*
 * Retries a connection after a connect failure, a lost channel or an exception. When the network
 * is up it calls reconnect() after 2 s; otherwise it checks again every second until the network
 * returns. A successful connect cancels the pending retry and resets the count, and nothing is
 * scheduled once the connection is shut down.
 */
package com.wellara.trivia.connection.reconnect;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.ConnectionListener;
import com.quavatro.ingkee.base.utils.android.Networks;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class ReconnectListener extends ConnectionListener.ConnectionListenerAdapter {

    private final BaseConnection connection;

    /**
     * Only the most recently scheduled delay is kept; a new schedule replaces the reference.
     */
    private Subscription retryTask;
    private volatile int retryCount = 0;

    public ReconnectListener(BaseConnection connection) {
        this.connection = connection;
    }

    private void cancelRetry() {
        if (retryTask != null && !retryTask.isUnsubscribed())
            retryTask.unsubscribe();

        retryCount = 0;
    }

    /**
     * Example: with the network down for 2.5 s, checks run at 1 s, 2 s and 3 s; the 3 s check
     * finds the network up and reconnects at 5 s.
     */
    private void scheduleRetry() {
        if (connection.isShutdown())
            return;

        if (!Networks.isConnected()) {
            retryTask = RxExecutors.Computation.delay(new Runnable() {
                @Override
                public void run() {
                    if (!connection.isShutdown())
                        scheduleRetry();
                }
            }, 1, TimeUnit.SECONDS);
        } else
            retryTask = RxExecutors.Computation.delay(retryRunnable, 2, TimeUnit.SECONDS);
    }


    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts reconnect() calls since the last successful connect.
            retryCount++;
            // reconnect() does nothing if the connection is already connected or an attempt is
            // pending, so a retry that lands then has no effect.
            connection.reconnect();
        }
    };

    public int getRetryCount() {
        return retryCount;
    }


    /* events */
    @Override
    public void onConnectFailed(Throwable cause) {
        super.onConnectFailed(cause);
        scheduleRetry();
    }

    @Override
    public void onConnected() {
        super.onConnected();
        cancelRetry();
    }

    @Override
    public void onChannelInactive() {
        super.onChannelInactive();
        scheduleRetry();
    }

    @Override
    public void onException(Throwable cause) {
        super.onException(cause);
        if (!connection.isShutdown()) scheduleRetry();
    }


}
