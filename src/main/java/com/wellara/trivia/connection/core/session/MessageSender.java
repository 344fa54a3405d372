/*
 * Sends request messages over the active channel and routes replies back to per-request callbacks
 * matched by sequence number. send builds a request with a fresh sequence, registers the callback
 * under it, writes it, and calls the callback's onClose once the write completes. An inbound
 * message with a matching seq later removes the entry and calls onPacket. Nothing is sent before
 * channelActive has stored a context. A send while disconnected only calls onOpen and may start a
 * reconnect.
 */
package com.wellara.trivia.connection.core.session;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.ConnectionHandler;
import com.wellara.trivia.connection.core.RemoveOnShutdown;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.Map;

@RemoveOnShutdown
@ChannelHandler.Sharable
public class MessageSender extends SimpleChannelInboundHandler<InkeMessage> {
    private final BaseConnection connection;
    private final UInt32 sender;

    /**
     * Static, so every MessageSender shares this map. ArrayMap is not thread-safe, so every access
     * synchronizes on the map itself.
     */
    private static final Map<UInt16, ConnectionHandler> pendingCallbacks = new ArrayMap<>();

    private volatile ChannelHandlerContext context;

    public MessageSender(BaseConnection connection, UInt32 sender) {
        super(InkeMessage.class);
        this.connection = connection;
        this.sender = sender;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        handleMessage(ctx, msg);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        this.context = ctx;
    }

    protected void handleMessage(final ChannelHandlerContext ctx, final InkeMessage msg) throws Exception {
        ConnectionHandler callback;

        synchronized (pendingCallbacks) {
            // Removing here means each callback gets at most one onPacket, whatever the message's
            // cmd.
            callback = pendingCallbacks.remove(msg.seq);
        }

        if (callback != null) {
            callback.onPacket(msg);
        }
        ctx.fireChannelRead(msg);
    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
        super.channelWritabilityChanged(ctx);
    }

    public void send(@NonNull UInt16 cmd, @NonNull byte[] body, @Nullable ConnectionHandler h) {
        doSend(cmd, body, h, isConnected());
    }

    private boolean isConnected() {
        return isChannelActive();
    }

    private void doSend(@NonNull UInt16 cmd, @NonNull byte[] body, @Nullable final ConnectionHandler h, final boolean connected) {

        if (!connected) {
            LogUtils.warn("有消息要发送了，但是还不能发送，重新链接");
            // The cmd and body are dropped, not queued; a caller that still needs them must send
            // again after reconnecting.
            if (h != null) h.onOpen();
            if (!connection.isConnected())
                connection.reconnect();
        }else {
            final InkeMessage message = buildMessage(cmd, body);
            // Registered before the write, so even a reply or completion that arrives at once
            // finds h.
            synchronized (pendingCallbacks) {
                if (h != null) {
                    pendingCallbacks.put(message.seq, h);
                } else {
                    // With no handler, any stale entry under the same seq is cleared, so a reply
                    // is not routed to an older callback.
                    pendingCallbacks.remove(message.seq);
                }
            }
            final ChannelFuture future = context.writeAndFlush(message);

            future.addListener(new GenericFutureListener<Future<? super Void>>() {
                @Override
                public void operationComplete(Future<? super Void> future) throws Exception {
                    synchronized (pendingCallbacks) {
                        // Example: seq 42 with handler h. A successful write calls h.onClose but
                        // keeps the entry, so a reply with seq 42 still reaches h.onPacket. A
                        // failed write removes the entry before onClose, so no reply is delivered
                        // to h.
                        ConnectionHandler callback = future.isSuccess()
                                ? pendingCallbacks.get(message.seq) : pendingCallbacks.remove(message.seq);
                        if (callback != null) {
                            callback.onClose();
                        }
                    }
                }
            });
        }
    }

    private boolean isChannelActive() {
        return context != null && context.channel() != null && context.channel().isActive();
    }

    @NonNull
    private InkeMessage buildMessage(UInt16 cmd, byte[] body) {
        InkeMessage message = new InkeMessage();
        message.basic = MessageIds.BasicMarks.requestMark;
        message.rescode = MessageIds.ReservedIds.reservedFirst;
        message.seq = connection.nextSequence();
        message.uid = sender;
        message.body = body;
        message.bodyLength = UInt16.of(body.length);
        message.cmd = cmd;
        return message;
    }
}
