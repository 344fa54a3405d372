/*
 * Logs connection lifecycle callbacks at debug level with a "ua" prefix. Failure and exception
 * entries also record whether the network is connected and the full stack trace. User events are
 * passed only to the empty adapter method, so they are not logged.
 */
package com.wellara.trivia.connection.tracking;

import com.wellara.trivia.connection.core.ConnectionListener;
import com.quavatro.ingkee.base.utils.android.Networks;
import com.quavatro.ingkee.base.utils.log.LogUtils;

public class LoggingConnectionListener extends ConnectionListener.ConnectionListenerAdapter {

    @Override
    public void onUserEvent(Object evt) {
        super.onUserEvent(evt);
    }

    @Override
    public void onShutdown() {
        super.onShutdown();
        LogUtils.debug(true, "ua shutdown");
    }

    @Override
    public void onConnected() {
        super.onConnected();
        LogUtils.debug(true, "ua 链接成功了");
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        LogUtils.debug(true, "ua 链接取消了");
    }

    @Override
    public void onConnectFailed(Throwable cause) {
        super.onConnectFailed(cause);

        // Log.getStackTraceString writes the throwable and its causes as text, so the log keeps
        // the whole chain.
        LogUtils.debug(true, "ua 链接失败了", Networks.isConnected(), android.util.Log.getStackTraceString(cause));
    }

    @Override
    public void onChannelActive() {
        super.onChannelActive();
        LogUtils.debug(true, "ua channelActive, 链接准备好了");
    }

    @Override
    public void onChannelInactive() {
        super.onChannelInactive();
        LogUtils.debug(true, "ua channelInActive, 需要重连了");
    }

    @Override
    public void onException(Throwable cause) {
        super.onException(cause);
        LogUtils.debug(true, "ua 发生异常了", Networks.isConnected(), android.util.Log.getStackTraceString(cause));
    }
}
