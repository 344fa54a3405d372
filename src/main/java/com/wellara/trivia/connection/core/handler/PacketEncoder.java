/*
 * Writes an outgoing InkeMessage as one buffer, header then body, in the same field order that
 * PacketDecoder reads, and hands that buffer to the next outbound handler.
 */
package com.wellara.trivia.connection.core.handler;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.RemoveOnShutdown;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.primitives.UInt16;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

@RemoveOnShutdown
public class PacketEncoder extends MessageToMessageEncoder<InkeMessage> {

    private final BaseConnection connection;

    public PacketEncoder(BaseConnection connection) {
        super(InkeMessage.class);
        this.connection = connection;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, InkeMessage msg, List out) throws Exception {
        this.encodePacket(ctx, msg, out);
    }

    protected void encodePacket(ChannelHandlerContext ctx, InkeMessage msg, List<Object> out) throws Exception {
        // getTotalLength only sets the starting capacity; the unpooled heap buffer grows if the
        // written bytes exceed it.
        ByteBuf buf = Unpooled.buffer(msg.getTotalLength());
        msg.mark.writeTo(buf);
        msg.version.writeTo(buf);
        msg.basic.writeTo(buf);
        msg.cmd.writeTo(buf);
        msg.seq.writeTo(buf);
        msg.uid.writeTo(buf);
        msg.session.writeTo(buf);
        msg.rescode.writeTo(buf);
        // bodyLength is recomputed from the body and stored back on the message, so any value the
        // caller set is overwritten; a 5-byte body always goes out with length 5.
        msg.bodyLength = UInt16.of(msg.body.length);
        msg.bodyLength.writeTo(buf);
        buf.writeBytes(msg.body);
        out.add(buf);
    }

}
