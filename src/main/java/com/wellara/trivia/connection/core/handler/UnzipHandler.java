/*
 * Gzip-decompresses inbound message bodies and always passes the message on, skipping command ids
 * in the ignore set. The inflated bytes and their UTF-8 text are added to the message beside the
 * untouched compressed body. An IOException during decompression is logged and reported to
 * tracking instead of stopping the pipeline.
 */
package com.wellara.trivia.connection.core.handler;

import android.util.Pair;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.codec.Utf8Json;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrLinkUnzipFailed;
import com.quavatro.ingkee.base.utils.android.Networks;
import com.quavatro.ingkee.base.utils.gzip.GzipUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.io.IOException;
import java.util.Set;

public class UnzipHandler extends SimpleChannelInboundHandler {

    private final Set<UInt16> ignoredCmds;
    private final BaseConnection connection;

    public UnzipHandler(BaseConnection connection, Set<UInt16> ignoreSet) {
        this.ignoredCmds = ignoreSet;
        this.connection = connection;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        this.decompressBody(ctx, (InkeMessage) msg);
    }

    protected void decompressBody(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        // 协议头cmd在忽略集合中的消息为不压缩数据, 不解压直接传递
        if (msg != null && msg.body != null && msg.body.length != 0 && !ignoredCmds.contains(msg.cmd)) {
            try {
                byte[] result = GzipUtils.decompress(msg.body);
                msg.extraBody = result;
                msg.text = Utf8Json.decodeUtf8(result);
            } catch (IOException ex) {
                ex.printStackTrace();
                LogUtils.info(true, "Gzip解压失败 ", ex.getMessage(), msg);
                TrackCrLinkUnzipFailed build = new TrackCrLinkUnzipFailed();
                build.body_len = String.valueOf(msg.bodyLength.intValue());
                // The command id is reported in hex, so a cmd of 4660 is sent as "0x1234".
                build.cmd = "0x" + Integer.toHexString(msg.cmd.intValue());
                build.conn_state = Networks.isNetworkAvailable() ? "1" : "0";
                build.version = String.valueOf(msg.version.intValue());
                build.seq = String.valueOf(msg.seq.intValue());
                build.rescode = String.valueOf(msg.rescode.intValue());
                Pair<String, Integer> address = connection.serverAddress;
                // Host and port are reported only when the connection has a known server address.
                if (address != null) {
                    build.host = String.valueOf(address.first);
                    build.port = String.valueOf(address.second);
                }
                Trackers.sendTrackData(build);
            }
        }
        ctx.fireChannelRead(msg);
    }

}
