/*
 * Round-trips InkeMessage frames through PacketEncoder, then PacketDecoder and UnzipHandler, on
 * Netty EmbeddedChannels with no socket. One test checks the header layout. It also checks that
 * the decoder rebuilds a frame split across writes and separates two frames that arrive in one
 * buffer, with the gzip body turned into text. The other test checks that a body which fails to
 * unzip, and a command in the handler's set, both pass on with empty text and their body
 * unchanged. All handlers share one BaseConnection with uid 7 that is never started.
 */
package com.wellara.trivia.connection.core.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Frames go through the program's own PacketEncoder, then PacketDecoder + UnzipHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameCodecTest {

    /**
     * The overrides are required, but the embedded channels add their handlers themselves, so
     * neither method is used here.
     */
    private final BaseConnection connection = new BaseConnection(UInt32.of(7), "{}") {
        @Override
        protected Pair<String, Integer> resolveAddress() {
            return Pair.create("127.0.0.1", 0);
        }

        @Override
        protected void initPipeline(ChannelPipeline pipeline) {
        }
    };

    /**
     * session is not set here, yet after the round trip it reads 30000.
     */
    private static InkeMessage message(int cmd, int seq, byte[] body) {
        InkeMessage msg = new InkeMessage();
        msg.basic = MessageIds.BasicMarks.responseMark;
        msg.cmd = UInt16.of(cmd);
        msg.seq = UInt16.of(seq);
        msg.uid = UInt32.of(7);
        msg.rescode = UInt16.of(3);
        msg.body = body;
        return msg;
    }

    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(text.getBytes(StandardCharsets.UTF_8));
        gz.close();
        return out.toByteArray();
    }

    /**
     * Copies the encoded bytes out, then releases the buffer, since the channel hands ownership of
     * outbound buffers to the reader.
     */
    private byte[] encode(InkeMessage msg) {
        EmbeddedChannel out = new EmbeddedChannel(new PacketEncoder(connection));
        out.writeOutbound(msg);
        ByteBuf buf = out.readOutbound();
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        buf.release();
        return bytes;
    }

    @Test
    public void gzipBodyRoundTripsToTextAcrossSplitAndJoinedFrames() throws Exception {
        String json = "{\"bus_buf\":{\"b\":{\"ev\":\"s.m\"},\"liveid\":\"12\"}}";
        byte[] zipped = gzip(json);
        byte[] first = encode(message(0xB001, 5, zipped));
        byte[] second = encode(message(0xB002, 6, gzip("{}")));

        // A 20-byte header plus the body, with 9 as the first byte. Bytes 18 and 19 hold the body
        // length big-endian: a 300-byte body gives 1 and 44, and (1 << 8) | 44 = 300.
        assertEquals(20 + zipped.length, first.length);
        assertEquals(9, first[0]);
        assertEquals(zipped.length, ((first[18] & 0xFF) << 8) | (first[19] & 0xFF));

        EmbeddedChannel in = new EmbeddedChannel(new PacketDecoder(connection),
                new UnzipHandler(connection, Collections.<UInt16>emptySet()));
        // Only 7 header bytes have arrived, so the decoder waits and emits nothing.
        in.writeInbound(Unpooled.wrappedBuffer(first, 0, 7));
        assertNull(in.readInbound());
        // The rest of the first frame is joined with the whole second frame in one composite
        // buffer, and both messages must come out in order.
        in.writeInbound(Unpooled.wrappedBuffer(Unpooled.wrappedBuffer(first, 7, first.length - 7),
                Unpooled.wrappedBuffer(second)));

        InkeMessage got = in.readInbound();
        assertEquals(UInt16.of(0xB001), got.cmd);
        assertEquals(UInt16.of(5), got.seq);
        assertEquals(UInt32.of(7), got.uid);
        assertEquals(UInt32.of(30000), got.session);
        assertEquals(UInt16.of(3), got.rescode);
        assertEquals(MessageIds.BasicMarks.responseMark, got.basic);
        // The body keeps the compressed bytes, while text holds the unzipped JSON.
        assertArrayEquals(zipped, got.body);
        assertEquals(json, got.text);
        InkeMessage next = in.readInbound();
        assertEquals(UInt16.of(6), next.seq);
        assertEquals("{}", next.text);
    }

    @Test
    public void badGzipAndIgnoredCmdLeaveTextEmptyAndStillPassOn() throws Exception {
        byte[] plain = "not gzip".getBytes(StandardCharsets.UTF_8);
        EmbeddedChannel in = new EmbeddedChannel(new PacketDecoder(connection),
                new UnzipHandler(connection, Collections.singleton(MessageIds.COMPRESSED_MESSAGE)));
        in.writeInbound(Unpooled.wrappedBuffer(encode(message(0xB002, 1, plain))));
        in.writeInbound(Unpooled.wrappedBuffer(encode(message(MessageIds.COMPRESSED_MESSAGE.intValue(), 2, gzip("x")))));

        // The plain bytes fail to unzip, yet the message is still passed on, with empty text.
        InkeMessage bad = in.readInbound();
        assertEquals("", bad.text);
        assertArrayEquals(plain, bad.body);
        // Its body is valid gzip, but because its command is in the set it is not unzipped.
        InkeMessage ignored = in.readInbound();
        assertEquals("", ignored.text);
        assertArrayEquals(gzip("x"), ignored.body);
    }
}
