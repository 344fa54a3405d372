/*
 * Splits the inbound byte stream into whole packets and turns each one into an InkeMessage.
 * Netty's length-field decoder buffers bytes until the 2-byte body length at offset 18 shows that
 * a full frame has arrived. parsePacket then reads the fixed header in order and copies the body
 * out before releasing the frame.
 */
package com.wellara.trivia.connection.core.handler;

import android.support.annotation.NonNull;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.RemoveOnShutdown;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.wellara.trivia.connection.core.primitives.UInt8;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.util.ReferenceCountUtil;

@RemoveOnShutdown
public class PacketDecoder extends LengthFieldBasedFrameDecoder {

    private final BaseConnection connection;

    public PacketDecoder(BaseConnection connection) {
        // 最大帧长1MB, 长度字段位于偏移18处, 占2字节
        super(1024 * 1024, 18, 2, 0, 0);
        this.connection = connection;
    }

    @Override
    public Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf buf = (ByteBuf) super.decode(ctx, in);
        // A null from the superclass means the frame is still incomplete, so nothing is emitted
        // and more bytes are awaited.
        return buf == null ? null : parsePacket(buf);
    }

    @NonNull
    private InkeMessage parsePacket(ByteBuf in) {
        InkeMessage message = new InkeMessage();
        try {
            message.mark = UInt8.read(in);
            message.version = UInt16.read(in);
            message.basic = UInt8.read(in);
            message.cmd = UInt16.read(in);
            message.seq = UInt16.read(in);
            message.uid = UInt32.read(in);
            message.session = UInt32.read(in);
            message.rescode = UInt16.read(in);

            message.bodyLength = UInt16.read(in);
            byte[] body = InkeMessage.EMPTY_BYTES;
            if (in.readableBytes() > 0) {
                ByteBuf slice = in.slice(in.readerIndex(), message.bodyLength.intValue());

                body = new byte[slice.readableBytes()];
                slice.readBytes(body);
            }

            message.body = body;

            return message;
        } finally {
            // The frame returned by the superclass is released here, which is why the body is
            // copied into its own array above rather than kept as a slice.
            ReferenceCountUtil.release(in);
        }
    }

}
