/*
 * Sends a body-less heartbeat packet with a fixed command id every 5 seconds while the connection
 * is up. start posts a heartbeat event and schedules heartbeatTask on the computation scheduler.
 * Each tick sends only while the connection is connected and not shut down; otherwise the task
 * cancels its own schedule, so heartbeats stay off until start is called again.
 */
package com.wellara.trivia.connection.core.handler.heartbeat;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.game.bridge.HeartBeatEvent;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import de.greenrobot.event.EventBus;

import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.TimeUnit;

import rx.Subscription;

/**
 * 通过线程池实现的固定频率心跳策略
 */
class FixedRateHeartbeat {

    private final BaseConnection connection;
    private final UInt16 cmd;
    private Subscription subscription;
    /**
     * Converting seconds to seconds leaves 5, which start uses as both the period and the initial
     * delay.
     */
    private final long interval = TimeUnit.SECONDS.toSeconds(5L);
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (FixedRateHeartbeat.this.isConnectionReady()) {
                FixedRateHeartbeat.this.sendHeartbeat();
            } else {
                FixedRateHeartbeat.this.stop();
            }
        }
    };

    FixedRateHeartbeat(BaseConnection connection, UInt16 cmd) {
        this.connection = connection;
        this.cmd = cmd;
    }

    void start() {
        EventBus.getDefault().post(new HeartBeatEvent(1, true, true));
        this.scheduleHeartbeat((int) interval);
    }

    @Override
    public String toString() {
        return "固定频率心跳策略: {" +
                "interval = " + interval +
                '}';
    }

    void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void scheduleHeartbeat(int intervalInSeconds) {
        // The first send happens one interval after start, not immediately; the subscription is
        // kept so that stop can cancel it.
        subscription = RxExecutors.Computation.schedulePeriodically(heartbeatTask, intervalInSeconds, intervalInSeconds, TimeUnit.SECONDS);
    }

    private void sendHeartbeat() {
        final BaseConnection connection = this.connection;
        if (connection.isShutdown())
            return;

        // A null context leaves no channel to write to, so that tick sends nothing and the next
        // attempt waits for the following tick.
        ChannelHandlerContext ctx = connection.getChannelContext();
        if (ctx != null) {
            try {
                // An exception thrown while starting the write is printed and swallowed, so a
                // failed send does not escape the periodic task; the write itself completes
                // asynchronously.
                ctx.writeAndFlush(buildHeartbeatPacket());
                LogUtils.info(true, "%s心跳发送完成", connection);
                EventBus.getDefault().post(new HeartBeatEvent(2, true, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isConnectionReady() {
        return !connection.isShutdown() && connection.isConnected();
    }

    private InkeMessage buildHeartbeatPacket() {
        InkeMessage message = new InkeMessage();
        message.basic = MessageIds.BasicMarks.requestMark;
        message.cmd = this.cmd;
        // Each heartbeat takes a fresh sequence number from the connection, and its uid field is
        // filled from connection.session.
        message.seq = connection.nextSequence();
        message.uid = connection.session;
        message.rescode = MessageIds.ReservedIds.reservedFirst;
        message.bodyLength = UInt16.of(0);
        message.body = InkeMessage.EMPTY_BYTES;
        return message;
    }

}
