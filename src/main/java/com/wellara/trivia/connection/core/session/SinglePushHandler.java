/*
 * Delivers the text of single push messages to a listener and forwards every inbound message down
 * the pipeline.
 */
package com.wellara.trivia.connection.core.session;

import android.text.TextUtils;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.RemoveOnShutdown;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.message.MessageIds;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import rx.functions.Action1;

@RemoveOnShutdown
public class SinglePushHandler extends SimpleChannelInboundHandler<InkeMessage> {
    private final BaseConnection connection;
    /**
     * Called on the channel's event loop thread with the raw push text.
     */
    private final Action1<String> pushListener;

    public SinglePushHandler(BaseConnection connection,Action1<String> pushListener) {
        super(InkeMessage.class);
        this.connection = connection;
        this.pushListener = pushListener;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        handlePush(ctx, msg);
    }

    protected void handlePush(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        // Only commandSix with reservedSecond and a non-empty text reaches the listener; other
        // messages are only forwarded.
        if (msg.cmd.equals(MessageIds.CommandIds.commandSix)
                && msg.rescode.equals(MessageIds.ReservedIds.reservedSecond)) {
            if(!TextUtils.isEmpty(msg.text)){
                // Exceptions from the listener are caught and logged through the connection, so a
                // failing listener does not stop the forwarding below.
                try {
                    pushListener.call(msg.text);
                }catch(Exception e){
                    connection.logError("SinglePushHandler","分发push信息过程中发生异常",e);
                }
            }
        }

        ctx.fireChannelRead(msg);
    }
}
