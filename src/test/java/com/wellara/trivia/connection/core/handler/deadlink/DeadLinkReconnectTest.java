/*
 * Runs a real BaseConnection over loopback TCP against a Netty server. On each accepted
 * connection, the server records the channel and sends one frame with command commandTwo, then
 * stays silent. The client pipeline includes DeadLinkChecker with timeout argument 1, so the test
 * expects a second accepted connection within 8 seconds and the first channel closed. The
 * operating system chooses the server's port, which reaches resolveAddress through a one-element
 * array filled in before start().
 */
package com.wellara.trivia.connection.core.handler.deadlink;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.handler.PacketDecoder;
import com.wellara.trivia.connection.core.handler.PacketEncoder;
import com.wellara.trivia.connection.core.handler.UnzipHandler;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.quavatro.ingkee.base.utils.ContextUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * After the first inbound frame, a link that stays silent longer than the timeout is torn down and
 * connected again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeadLinkReconnectTest {

    @Test(timeout = 20000)
    public void silentLinkIsReconnected() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        // Filled on the server's event-loop thread and polled by the test thread.
        final LinkedBlockingQueue<Channel> accepted = new LinkedBlockingQueue<>();
        // An array, so the anonymous connection can read a port that is set after the connection
        // is built; resolveAddress reads it when connecting.
        final int[] port = new int[1];
        final BaseConnection connection = new BaseConnection(UInt32.of(7), "{}") {
            @Override
            protected Pair<String, Integer> resolveAddress() {
                return Pair.create("127.0.0.1", port[0]);
            }

            @Override
            protected void initPipeline(ChannelPipeline pipeline) {
                // Inbound frames are decoded and unzipped first; the encoder handles outbound
                // frames, and the checker sits before the connection's own handler.
                pipeline.addLast(new PacketDecoder(this))
                        .addLast(new UnzipHandler(this, Collections.<UInt16>emptySet()))
                        .addLast(new PacketEncoder(this))
                        .addLast(new DeadLinkChecker(this, 1))
                        .addLast(createHandler());
            }
        };
        // A single thread serves both the acceptor and the accepted channels.
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // The server side has only an encoder, so it reads nothing the client
                            // sends.
                            ch.pipeline().addLast(new PacketEncoder(connection), new ChannelInboundHandlerAdapter() {
                                @Override
                                public void channelActive(ChannelHandlerContext ctx) {
                                    accepted.add(ctx.channel());
                                    // Only cmd is set and the other fields keep their defaults.
                                    // This is the single frame each connection receives.
                                    InkeMessage beat = new InkeMessage();
                                    beat.cmd = MessageIds.CommandIds.commandTwo;
                                    ctx.writeAndFlush(beat);
                                }
                            });
                        }
                    }).bind("127.0.0.1", 0).sync().channel();
            port[0] = ((InetSocketAddress) server.localAddress()).getPort();

            connection.start();
            // The first connection must arrive within 5 seconds.
            Channel first = accepted.poll(5, TimeUnit.SECONDS);
            assertNotNull(first);
            // A second connection after the silence shows that the link was dropped and dialled
            // again.
            assertNotNull("no reconnect after silence", accepted.poll(8, TimeUnit.SECONDS));
            assertTrue(first.closeFuture().await(2, TimeUnit.SECONDS));
        } finally {
            // Runs even when an assertion fails, stopping the connection and the server's threads;
            // 0 and 1 are the quiet period and the timeout in seconds.
            connection.shutdown();
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        }
    }
}
