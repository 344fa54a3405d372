/*
 * Logs each connection lifecycle callback for the holder it was built with. Failure, exception and
 * inactive-channel logs include network availability. On a connect failure or an exception it also
 * sends a tracking event with the exception's simple class name and message, plus the holder's
 * server host and port when known.
 */
package com.wellara.trivia.connection.salog;

import android.util.Log;
import android.util.Pair;

import com.wellara.trivia.connection.core.ConnectionListener;
import com.wellara.trivia.connection.broadcast.SaConnectionHolder;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrSaError;
import com.quavatro.ingkee.base.utils.android.Networks;
import com.quavatro.ingkee.base.utils.log.LogUtils;

/* sa 链接相关的日志发送方式 */
public class SaConnectionLogger implements ConnectionListener {
    private final SaConnectionHolder connection;

    public SaConnectionLogger(SaConnectionHolder connection) {
        this.connection = connection;
    }

    @Override
    public void onConnected() {
        LogUtils.info(true, " sa 链接成功了");
    }

    @Override
    public void onCancelled() {
        LogUtils.info(true, "取消了sa 链接");
    }

    @Override
    public void onConnectFailed(Throwable cause) {
        LogUtils.info(true, "sa connect 过程中发生异常了, 网络状态: %s, 堆栈: %s",
                Networks.isNetworkAvailable(), Log.getStackTraceString(cause));
        reportError(cause);
    }

    /**
     * A null cause sends nothing. The address is read from the holder at report time, so it names
     * whatever server the holder points at then. Host and port stay unset when the address is
     * null.
     */
    private void reportError(Throwable e) {
        if (e != null) {
            TrackCrSaError error = new TrackCrSaError();
            Pair<String, Integer> address = connection.serverAddress;
            if (address != null) {
                error.host = address.first;
                error.port = String.valueOf(address.second);
            }
            error.type = e.getClass().getSimpleName();
            error.msg = e.getMessage();
            Trackers.sendTrackData(error);
        }
    }

    @Override
    public void onChannelActive() {
        LogUtils.info(true, "sa channelActive: ");
    }

    @Override
    public void onChannelInactive() {
        LogUtils.info(true, "sa channelInActive: ", Networks.isNetworkAvailable());
    }

    @Override
    public void onException(Throwable cause) {
        LogUtils.info(true, "sa 发生异常了", Networks.isNetworkAvailable(), Log.getStackTraceString(cause));
        reportError(cause);
    }

    @Override
    public void onShutdown() {
        LogUtils.info(true, "sa shutdown");
    }

    @Override
    public void onUserEvent(Object event) {
        LogUtils.info(true, "接收到sa 事件：", event);
    }
}
