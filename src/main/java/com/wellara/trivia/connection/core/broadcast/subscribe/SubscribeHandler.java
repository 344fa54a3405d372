/*
 * Subscribes the channel to a topic derived from a live id as soon as the channel becomes active,
 * and watches replies for a successful answer. The request is a commandFour message whose body
 * starts with the SUBSCRIBE_TYPE code, followed by four length-prefixed strings taken from
 * SubscribeRequest. A commandFour reply with reservedSecond is parsed by SubscribeResponse and
 * announced to later handlers as a SubscribedEvent. Every inbound message is passed on.
 */
package com.wellara.trivia.connection.core.broadcast.subscribe;

import android.support.annotation.NonNull;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.RemoveOnShutdown;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.wellara.trivia.connection.core.codec.Utf8Json;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.quavatro.ingkee.base.utils.guava.ValueSupplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

@RemoveOnShutdown
public class SubscribeHandler extends SimpleChannelInboundHandler<InkeMessage> {
    private static final UInt16 SUBSCRIBE_TYPE = UInt16.of(0x100);
    private static final UInt16 ACK_TYPE = UInt16.of(0x200);

    private final BaseConnection connection;
    private final UInt32 sender;
    /**
     * Read on each send, so the live id used is whatever this returns when the channel becomes
     * active, not when the handler is built.
     */
    private final ValueSupplier<String> topicProvider;

    public SubscribeHandler(BaseConnection connection, UInt32 sender, ValueSupplier<String> topicProvider) {
        super(InkeMessage.class);
        this.connection = connection;
        this.sender = sender;
        this.topicProvider = topicProvider;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        onSubscribeReply(ctx, msg);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        sendSubscribe(ctx);
    }

    protected void onSubscribeReply(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        // Both conditions must hold; other commandFour replies and other commands are only
        // forwarded.
        if (msg.cmd.equals(MessageIds.CommandIds.commandFour)
                && msg.rescode.equals(MessageIds.ReservedIds.reservedSecond)) {

            // A body shorter than its length fields claim makes decode throw, and then neither the
            // event nor the forwarding below runs.
            SubscribeResponse.decode(msg.body);

            // Fired through ctx, so only handlers after this one in the pipeline receive it.
            ctx.fireUserEventTriggered(new SubscribedEvent());
        }

        ctx.fireChannelRead(msg);
    }

    public void sendSubscribe(ChannelHandlerContext ctx) {
        SubscribeRequest.create(topicProvider.get());
        ctx.writeAndFlush(buildPacket(SUBSCRIBE_TYPE));
    }

    @NonNull
    private InkeMessage buildPacket(UInt16 cmd) {
        InkeMessage msg = new InkeMessage();
        msg.basic = MessageIds.BasicMarks.requestMark;
        msg.cmd = MessageIds.CommandIds.commandFour;
        msg.rescode = MessageIds.ReservedIds.reservedFirst;
        msg.uid = sender;
        msg.seq = connection.nextSequence();
        msg.body = encode(cmd, SubscribeRequest.create(topicProvider.get()));
        return msg;
    }

    /**
     * Lays out the body as cmd, then domain, group, topic and liveId, each as a UInt16 byte count
     * followed by its encoded bytes. SubscribeResponse.decode reads replies in the same order,
     * after a leading stat field.
     */
    private static byte[] encode(final UInt16 cmd, final SubscribeRequest msg) {
        byte[] domain = Utf8Json.encodeUtf8(msg.domain);
        // The size is taken from the encoded byte array, not from the string length, so a
        // character that encodes to several bytes counts as several.
        UInt16 domainSize = UInt16.of(domain.length);

        byte[] group = Utf8Json.encodeUtf8(msg.group);
        UInt16 groupSize = UInt16.of(group.length);

        byte[] topic = Utf8Json.encodeUtf8(msg.topic);
        UInt16 topicSize = UInt16.of(topic.length);

        byte[] liveId = Utf8Json.encodeUtf8(msg.liveId);
        UInt16 liveIdSize = UInt16.of(liveId.length);

        ByteBuf buf = Unpooled.buffer(8 + 2 + domainSize.intValue() + groupSize.intValue() + topicSize.intValue() + liveIdSize.intValue());
        cmd.writeTo(buf);
        domainSize.writeTo(buf);
        buf.writeBytes(domain);
        groupSize.writeTo(buf);
        buf.writeBytes(group);
        topicSize.writeTo(buf);
        buf.writeBytes(topic);
        liveIdSize.writeTo(buf);
        buf.writeBytes(liveId);
        byte[] reqibyte = buf.array();
        buf.release();
        return reqibyte;
    }

    /**
     * Holds one parsed subscribe reply; each string follows its UInt16 byte count, in the same
     * field order as the request.
     */
    static final class SubscribeResponse {
        UInt16 stat;
        UInt16 domainLen;
        String domain;
        UInt16 groupLen;
        String group;
        UInt16 topicLen;
        String topic;
        UInt16 liveIdLen;
        String liveId;

        @Override
        public String toString() {
            return "SubscribeResponse{" +
                    "stat=" + stat +
                    ", domain_len=" + domainLen +
                    ", domain='" + domain + '\'' +
                    ", group_len=" + groupLen +
                    ", group='" + group + '\'' +
                    ", topic_len=" + topicLen +
                    ", topic='" + topic + '\'' +
                    ", liveid_len=" + liveIdLen +
                    ", liveid='" + liveId + '\'' +
                    '}';
        }

        /**
         * Copies data into a fresh buffer and reads the fields strictly in declaration order. Each
         * readString consumes exactly the count read just before it, which leaves the position on
         * the next length field.
         */
        static SubscribeResponse decode(final byte[] data) {
            SubscribeResponse response = new SubscribeResponse();
            ByteBuf buf = Unpooled.copiedBuffer(data);
            response.stat = UInt16.read(buf);
            response.domainLen = UInt16.read(buf);
            response.domain = readString(buf, response.domainLen);
            response.groupLen = UInt16.read(buf);
            response.group = readString(buf, response.groupLen);
            response.topicLen = UInt16.read(buf);
            response.topic = readString(buf, response.topicLen);
            response.liveIdLen = UInt16.read(buf);
            response.liveId = readString(buf, response.liveIdLen);

            return response;
        }

        /**
         * buf.readBytes(tmp) copies until tmp is full, so exactly size bytes leave buf. Netty
         * throws IndexOutOfBoundsException when fewer than size bytes remain.
         */
        private static String readString(final ByteBuf buf, final UInt16 size) {
            ByteBuf tmp = Unpooled.buffer(size.intValue());
            buf.readBytes(tmp);
            byte[] bytes = tmp.array();
            tmp.release();
            return Utf8Json.decodeUtf8(bytes);
        }
    }
}
