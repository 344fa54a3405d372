/*
 * Detects a connection that has gone silent and asks it to reconnect. Each inbound message stamps
 * lastReceiveTime and is forwarded. A task on the computation scheduler compares that stamp with
 * the clock every timeout seconds; it is started in the constructor and cancelled when the
 * connection shuts down.
 */
package com.wellara.trivia.connection.core.handler.deadlink;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.ConnectionListener;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class DeadLinkChecker extends SimpleChannelInboundHandler {


    public DeadLinkChecker(BaseConnection connection) {
        // Defaults to 10 seconds, used both as the check period and as the allowed silence.
        this(connection, 10);
    }

    public DeadLinkChecker(final BaseConnection connection, final int timeout) {
        final Subscription subscription = RxExecutors.Computation.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                LogUtils.debug(true, "check死链 start");
                if (connection.isShutdown()) {
                    return;
                }

                LogUtils.debug(true, "check死链"+ lastReceiveTime);

                // A zero stamp means no message has arrived yet, so no reconnect is triggered
                // before the first packet.
                if (lastReceiveTime <= 0) {
                    return;
                }
                long deltaTime = System.currentTimeMillis() - lastReceiveTime;
                LogUtils.debug(true, "check死链"+ deltaTime);

                long millis = TimeUnit.SECONDS.toMillis(timeout);
                // With a 10 s timeout, a last packet 10,500 ms ago gives 10500 > 10000 and a
                // reconnect. Because checks run only every 10 s, silence can last up to about 20 s
                // before it is noticed.
                if (deltaTime > millis && !connection.isShutdown()) {
                    LogUtils.debug(true, "发现死链，断开重连 %sms没有收到任何消息了", deltaTime, connection);
                    connection.reconnectIfNeeded(true);
                }
            }
        }, timeout, timeout, TimeUnit.SECONDS);

        connection.addListener(new ConnectionListener.ConnectionListenerAdapter() {
            @Override
            public void onShutdown() {
                super.onShutdown();
                if (!subscription.isUnsubscribed())
                    subscription.unsubscribe();
            }
        });
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        this.onPacketReceived(ctx, (InkeMessage) msg);
    }

    /**
     * Volatile because it is written on the channel's thread and read on the scheduler's thread.
     */
    private volatile long lastReceiveTime = 0;

    protected void onPacketReceived(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        this.lastReceiveTime = System.currentTimeMillis();
        ctx.fireChannelRead(msg);
    }

}
