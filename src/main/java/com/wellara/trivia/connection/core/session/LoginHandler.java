/*
 * Logs in over the long connection as soon as the channel becomes active, and reacts to login
 * replies. sendLogin writes a commandOne request that carries the sender and the parsed token as
 * JSON. A commandOne reply with reservedSecond counts as success: it stores a gid from the reply
 * text on the connection and fires LoginSuccessEvent to later handlers. Any other commandOne reply
 * schedules another attempt one second later. Every inbound message is forwarded afterwards.
 */
package com.wellara.trivia.connection.core.session;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.RemoveOnShutdown;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.wellara.trivia.connection.core.codec.Utf8Json;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.quavatro.ingkee.base.utils.json.JsonUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;

/**
 * 长连接登录
 * <p/>
 */
@RemoveOnShutdown
public class LoginHandler extends SimpleChannelInboundHandler<InkeMessage> {
    private final BaseConnection mConnection;
    private final UInt32 sender;
    private final String token;

    public LoginHandler(BaseConnection connection, String token, UInt32 sender) {
        super(InkeMessage.class);
        mConnection = connection;
        this.token = token;
        this.sender = sender;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeMessage msg) throws Exception {
        handleLoginReply(ctx, msg);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        sendLogin(ctx);
    }

    protected void handleLoginReply(final ChannelHandlerContext ctx, final InkeMessage msg) throws Exception {
        // Any message with reservedThird, whatever its cmd, triggers a new login, and the checks
        // below are skipped for it.
        if (msg.rescode.equals(MessageIds.ReservedIds.reservedThird)) {
            sendLogin(ctx);
        } else if (msg.cmd.equals(MessageIds.CommandIds.commandOne)) {

            if (msg.rescode.equals(MessageIds.ReservedIds.reservedSecond)) {
                LogUtils.info("登陆成功了 msg: %s", msg.text);
                applyBusBuf(msg);
                ctx.fireUserEventTriggered(new LoginSuccessEvent());
            } else {
                LogUtils.warn("登陆失败, 重新登陆 resCode: %s, msg: %s", msg.rescode, msg);
                // The retry runs on an RxExecutors.Io thread one second later and writes through
                // the captured ctx. If each reply keeps failing, each one schedules another
                // attempt, so retries repeat about once a second.
                RxExecutors.Io.delay(new Action0() {
                    @Override
                    public void call() {
                        // Checked when the task runs, not when it is scheduled, so a connection
                        // that dropped during the delay gets no login attempt.
                        if (!mConnection.isConnected()) return;
                        sendLogin(ctx);
                    }
                }, 1, TimeUnit.SECONDS);
            }
        }
        ctx.fireChannelRead(msg);
    }

    /**
     * Expects the reply text to be a JSON object whose bus_buf array holds, at index 0, a string
     * that is itself JSON with a gid field.
     */
    private void applyBusBuf(final InkeMessage msg) {
        JSONArray jBus_buf = parseBusBuf(msg.text);
        // A missing or empty bus_buf, or a JSONException, leaves the connection id unchanged
        // without any log.
        if ((jBus_buf != null) && (jBus_buf.length() > 0)) {
            try {
                LoginResponse loginResp = JsonUtils.fromJson(jBus_buf.getString(0), LoginResponse.class);
                if (loginResp != null){
                    mConnection.setConnectionId(loginResp.gid);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    private void sendLogin(final ChannelHandlerContext ctx) {
        InkeMessage msg = new InkeMessage();
        msg.basic = MessageIds.BasicMarks.requestMark;
        msg.cmd = MessageIds.CommandIds.commandOne;
        msg.rescode = MessageIds.ReservedIds.reservedFirst;
        msg.uid = sender;
        msg.seq = mConnection.nextSequence();
        LogUtils.info("login: uid: %s", sender);
        // The token string is parsed as JSON and wrapped together with the sender by
        // BaseConnection.buildJsonMessage before being encoded as the request body.
        msg.body = Utf8Json.encodeUtf8(BaseConnection.buildJsonMessage(sender, Utf8Json.parseJson(token)));
        ctx.writeAndFlush(msg);
    }

    @Nullable
    private static JSONArray parseBusBuf(final String msg) {
        // Returns null when msg is not a JSON object or has no bus_buf array, since both cases
        // throw JSONException here.
        JSONArray buf = null;
        try {
            JSONObject json = new JSONObject(msg);
            buf = json.getJSONArray("bus_buf");
        } catch (JSONException ignored) {

        }
        return buf;
    }

    private static class LoginResponse {
        @SerializedName("gid")
        public String gid;
    }
}
