/*
 * Broadcast connection that subscribes the user's session to a live room and passes each received
 * broadcast string to a listener. The constructor adds three listeners: a reconnect monitor, one
 * that resyncs the current room whenever the channel becomes active, and a logger. Every address
 * resolve asks the server list for the next server. Each pipeline built by initPipeline gets a new
 * subscribe handler. That handler reads the live id through a supplier, so calling setLiveId and
 * then resetState makes the next subscribe use the new room.
 */
package com.wellara.trivia.connection.broadcast;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.wellara.trivia.connection.saip.SaServerList;
import com.wellara.trivia.connection.salog.SaConnectionLogger;
import com.wellara.trivia.connection.sareconnect.SaReconnectMonitor;
import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.ConnectionListener;
import com.wellara.trivia.connection.core.handler.PacketDecoder;
import com.wellara.trivia.connection.core.handler.PacketEncoder;
import com.wellara.trivia.connection.core.handler.UnzipHandler;
import com.wellara.trivia.connection.core.broadcast.BroadcastHandler;
import com.wellara.trivia.connection.core.broadcast.subscribe.SubscribeHandler;
import com.wellara.trivia.connection.core.handler.deadlink.DeadLinkChecker;
import com.wellara.trivia.connection.core.handler.heartbeat.HeartbeatHandler;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.wellara.trivia.connection.room.RoomConnection;
import com.wellara.trivia.connection.util.SafeActions;
import com.wellara.trivia.connection.util.SampledTrace;
import com.quavatro.ingkee.base.utils.guava.ValueSupplier;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.util.Collections;

import rx.functions.Action1;

/**
 * 广播链接：订阅直播间并接收广播消息
 */
public class SaConnectionHolder extends BaseConnection {

    /**
     * Replaced each time a pipeline is built; resetState uses it to resend the subscription.
     */
    private volatile SubscribeHandler subscribeHandler;

    /**
     * Starts empty. It is volatile so the supplier, running on another thread, sees the latest
     * room set by setLiveId.
     */
    private volatile String liveId = "";
    private final Action1<String> messageListener;

    public SaConnectionHolder(UInt32 session, String key, @NonNull Action1<String> listener) {
        super(session, key);
        messageListener = listener;

        // 增加重连监听器
        addListener(new SaReconnectMonitor(this));

        // 增加状态监听器
        addListener(new ConnectionListener.ConnectionListenerAdapter() {
            @Override
            public void onChannelActive() {
                super.onChannelActive();
                // This runs on every channel activation, reconnects included, so the room
                // connection catches up on what it missed.
                RoomConnection room = RoomConnection.getCurrent();
                if (room != null) {
                    room.syncRoom();
                }
            }
        });

        addListener(new SaConnectionLogger(this));
    }

    public synchronized void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveId() {
        return liveId;
    }

    @Override
    public void reconnect() {
        // Logs the calling thread's name and a SampledTrace built with 0.1 before handing off to
        // the base reconnect.
        LogUtils.log(true, "sa reconnect", Thread.currentThread().getName(), new SampledTrace(0.1f));
        super.reconnect();
    }

    @Override
    protected Pair<String, Integer> resolveAddress() {
        // Because the next address is taken on each resolve, a reconnect can land on a different
        // server than the last one.
        return SaServerList.nextAddress();
    }

    @CallSuper
    @Override
    protected void initPipeline(ChannelPipeline pipeline) {
        // Inbound packets are decoded, then unzipped (all but COMPRESSED_MESSAGE ids), then reach the
        // subscribe, heartbeat and broadcast handlers. Writes from those handlers pass outward
        // through the encoder.
        pipeline.addLast("decoder", new PacketDecoder(this))
                .addLast("unzip",
                        new UnzipHandler(this, Collections.singleton(MessageIds.COMPRESSED_MESSAGE))
                )
                .addLast("encoder", new PacketEncoder(this))
                .addLast("subscribe-handler", createSubscribeHandler())
                .addLast("heartbeat", new HeartbeatHandler(this, MessageIds.HEARTBEAT))
                .addLast("broadcast-receiver", new BroadcastHandler(this, SafeActions.safe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // If the connection or its channel is shut down, the message is not
                        // delivered. shutdown is called instead, so the whole connection ends up
                        // shut down.
                        if (!isShutdown() && !isChannelShutdown()) {
                            messageListener.call(s);
                        } else {
                            shutdown();
                        }
                    }
                })))
                .addLast("dead-link-check", new DeadLinkChecker(this))
                .addLast("connection-state-change-aware", createHandler());
    }

    @Override
    public String toString() {
        return "BroadcastConnection{" +
                ", liveId=" + liveId +
                ", ip=" + serverAddress.first +
                ", port=" + serverAddress.second +
                ", " + describeState() +
                '}';
    }

    @NonNull
    private SubscribeHandler createSubscribeHandler() {
        // A new handler is made for every pipeline and stored in the field, replacing the one from
        // the previous channel.
        subscribeHandler = new SubscribeHandler(this, session, new ValueSupplier<String>() {
            @Override
            public String get() {
                // The live id is read on each get, so a subscribe always uses the room set most
                // recently.
                return currentLiveId();
            }

            public String currentLiveId() {
                return getLiveId();
            }
        });
        return subscribeHandler;
    }

    /**
     * When the connection is connected and not shut down, the subscription is resent on the IO
     * pool; a shut-down connection is started again (reconnect skips it), and in any other state
     * it reconnects.
     */
    public synchronized void resetState() {
        // Read before branching and may be null, so the IO task checks both it and the handler
        // before sending.
        final ChannelHandlerContext ctx = getChannelContext();

        if (!isShutdown() && isConnected()) {
            // The subscription is resent on the IO pool, so the caller does not wait for the send
            // while holding this object's lock.
            RxExecutors.Io.execute(new Runnable() {
                @Override
                public void run() {
                    if (subscribeHandler != null && ctx != null) {
                        subscribeHandler.sendSubscribe(ctx);
                    }
                }
            });
        } else if (isShutdown()) {
            start();
        } else {
            reconnect();
        }
    }
}
