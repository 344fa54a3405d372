/*
 * Picks broadcast messages out of the inbound InkeMessage stream and hands their text to a
 * listener. Every message, broadcast or not, is then passed to the next handler in the pipeline.
 */
package com.wellara.trivia.connection.core.broadcast;

import android.text.TextUtils;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.RemoveOnShutdown;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import rx.functions.Action1;

@RemoveOnShutdown
public class BroadcastHandler extends SimpleChannelInboundHandler<InkeMessage> {
    private final BaseConnection connection;
    private final Action1<String> listener;

    public BroadcastHandler(BaseConnection connection, Action1<String> listener) {
        super(InkeMessage.class);
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        handleBroadcast(ctx, msg);
    }

    protected void handleBroadcast(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {

        // Only commandTen messages are checked. A null or empty text is still logged but never
        // reaches the listener, which runs on the channel's event loop thread.
        if (msg.cmd.equals(MessageIds.CommandIds.commandTen)) {
            LogUtils.info("收到广播消息：", System.identityHashCode(ctx), System.identityHashCode(this), msg);
            String text = msg.text;
            // If the listener throws, the exception leaves this method, and the fireChannelRead
            // below is not reached for this message.
            if (!TextUtils.isEmpty(text))
                listener.call(text);
        }
        ctx.fireChannelRead(msg);
    }
}
