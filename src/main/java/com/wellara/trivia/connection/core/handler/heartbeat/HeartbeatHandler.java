/*
 * Starts the fixed-rate heartbeat when the channel becomes active and stops it when the connection
 * shuts down. It also posts a heartbeat event for every InkeMessage it receives before passing the
 * message on.
 */
package com.wellara.trivia.connection.core.handler.heartbeat;

import android.support.annotation.NonNull;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.ConnectionListener;
import com.wellara.trivia.connection.core.RemoveOnShutdown;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.game.bridge.HeartBeatEvent;

import de.greenrobot.event.EventBus;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

@RemoveOnShutdown
public class HeartbeatHandler extends SimpleChannelInboundHandler {

    private final BaseConnection connection;
    private final UInt16 cmd;
    private final FixedRateHeartbeat heartbeat;

    public HeartbeatHandler(@NonNull final BaseConnection connection, @NonNull UInt16 cmd) {
        // Passing InkeMessage.class means only InkeMessage instances reach channelRead0; other
        // objects pass through untouched.
        super(InkeMessage.class);
        this.connection = connection;
        this.cmd = cmd;
        this.heartbeat = new FixedRateHeartbeat(this.connection, cmd);
        connection.addListener(new ConnectionListener.ConnectionListenerAdapter() {
            @Override
            public void onShutdown() {
                super.onShutdown();
                EventBus.getDefault().post(new HeartBeatEvent(1, false, false));
                heartbeat.stop();
                // The listener removes itself inside its own callback, so a later shutdown of the
                // same connection does not post the event or stop the heartbeat again.
                connection.removeListener(this);
            }
        });
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        this.handlePacket(ctx, (InkeMessage) msg);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        heartbeat.start();
    }

    protected void handlePacket(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        if (cmd.equals(msg.cmd)) {
            //接到心跳
        }
        // The event is posted for every message, whatever its cmd, so any received traffic counts,
        // not just heartbeat replies.
        EventBus.getDefault().post(new HeartBeatEvent(2, false, false));
        ctx.fireChannelRead(msg);
    }

}
