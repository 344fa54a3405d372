/*
 * Defines the per-user socket connection: a BaseConnection bound to a uid session and a tag, whose
 * server address comes from AddressPool. The constructor registers the reconnect, tracking,
 * logging and event-bus listeners. initPipeline builds the Netty handler chain for decoding,
 * unzipping, encoding, login, sending, heartbeat and push delivery. ConnectionManager calls send,
 * which adds the connection id to the JSON body and hands it to the pipeline's MessageSender.
 */
package com.wellara.trivia.connection.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.wellara.trivia.connection.core.BaseConnection;
import com.wellara.trivia.connection.core.ConnectionHandler;
import com.wellara.trivia.connection.core.ConnectionListener;
import com.wellara.trivia.connection.core.codec.Utf8Json;
import com.wellara.trivia.connection.core.handler.PacketDecoder;
import com.wellara.trivia.connection.core.handler.PacketEncoder;
import com.wellara.trivia.connection.core.handler.UnzipHandler;
import com.wellara.trivia.connection.core.handler.deadlink.DeadLinkChecker;
import com.wellara.trivia.connection.core.handler.heartbeat.HeartbeatHandler;
import com.wellara.trivia.connection.core.session.LoginHandler;
import com.wellara.trivia.connection.core.session.MessageSender;
import com.wellara.trivia.connection.core.session.SinglePushHandler;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.wellara.trivia.connection.user.address.AddressPool;
import com.wellara.trivia.connection.push.JsonPushDispatcher;
import com.wellara.trivia.connection.reconnect.ConnectionStateTrigger;
import com.wellara.trivia.connection.reconnect.ReconnectListener;
import com.wellara.trivia.connection.tracking.LoggingConnectionListener;
import com.wellara.trivia.connection.tracking.TrackingConnectionListener;
import com.wellara.trivia.connection.util.JsonUtils;
import com.wellara.trivia.connection.util.SafeActions;
import com.wellara.trivia.game.FlagHolder;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import io.netty.channel.ChannelPipeline;

import rx.functions.Action1;

public class UserConnection extends BaseConnection {

    private final MessageSender messageSender;

    /**
     * The ReconnectListener, registered first among the listeners; connect() reads its retry
     * count.
     */
    private final ReconnectListener loginHandler = new ReconnectListener(this);

    UserConnection(UInt32 uid, String tag) {
        super(uid, tag);
        addListener(loginHandler);
        addListener(new TrackingConnectionListener(this));
        addListener(new LoggingConnectionListener());
        // Publishes channel up and down as a FlagHolder event on the default EventBus, for
        // subscribers outside this class.
        addListener(new ConnectionListener.ConnectionListenerAdapter() {
            @Override
            public void onChannelActive() {
                super.onChannelActive();
                EventBus.getDefault().post(new FlagHolder(true));
            }

            @Override
            public void onChannelInactive() {
                super.onChannelInactive();
                EventBus.getDefault().post(new FlagHolder(false));
            }
        });
        // One instance per connection, used both by send() and as the pipeline's message-sender
        // handler, so writes go through the handler the pipeline holds.
        messageSender = new MessageSender(this, uid);
        addListener(new ConnectionStateTrigger());
    }

    @Override
    protected Pair<String, Integer> resolveAddress() {
        // Each call takes the next entry from AddressPool's shuffled rotation.
        return AddressPool.nextAddress();
    }

    @Override
    protected void initPipeline(ChannelPipeline pipeline) {
        // Netty passes inbound data from the first handler to the last, so received bytes are
        // decoded and unzipped before the login, heartbeat and push handlers see them. Outbound
        // writes travel from last to first, so messages from messageSender pass back through the
        // encoder. The unzip handler is given an empty UInt16 set.
        pipeline.addLast("decoder", new PacketDecoder(this))
                .addLast("unzip", new UnzipHandler(this, Collections.<UInt16>emptySet()))
                .addLast("encoder", new PacketEncoder(this))
                .addLast("dead-link-check", new DeadLinkChecker(this))
                .addLast("login", new LoginHandler(this, tag, session))
                .addLast("message-sender", messageSender)
                .addLast("heartbeat", new HeartbeatHandler(this, MessageIds.CommandIds.commandTwo))
                .addLast("single-push-handler", new SinglePushHandler(this, SafeActions.safe(new Action1<String>() {
                    @Override
                    public void call(String content) {
                        onMessage(content);
                    }

                    public void onMessage(String content) {
                        // A push that arrives after shutdown is logged and shutdown is called
                        // again. Otherwise the extracted body is parsed and handed to
                        // JsonPushDispatcher.
                        if (isShutdown()) {
                            logInfo("UserConnection", "UA shutdown了依然收到消息 = [" + content + "]");
                            shutdown();
                        } else {
                            JsonPushDispatcher.getInstance().dispatch(JsonUtils.parseObject(JsonUtils.extractBusBuf(content)));
                        }
                    }
                })))
                .addLast("connection-state-change-aware", createHandler());
    }

    @Override
    public void reconnect() {
        LogUtils.print(true, "ua reconnect");
        super.reconnect();
    }

    /**
     * Package-private entry point used by ConnectionManager. When no body can be built, the
     * message is dropped and the handler is never called.
     */
    void send(@NonNull UInt16 cmd, @NonNull String json, @Nullable ConnectionHandler handler){
        String data = buildPayload(json);
        if(data != null){
            messageSender.send(cmd, Utf8Json.encodeUtf8(data), handler);
        }
    }

    /**
     * First tries the body with a gid field set to the connection id. On JSONException it tries
     * again without gid. It returns null when json is not a JSON object, since both attempts then
     * throw. Either body is wrapped by buildJsonMessage together with the session.
     */
    private String buildPayload(String json){
        String data;
        try {
            data = buildJsonMessage(session, new JSONObject(json).put("gid", getConnectionId()));
        } catch (JSONException e) {
            try {
                data = buildJsonMessage(session, new JSONObject(json));
            } catch (JSONException e1) {
                data = null;
            }
        }
        return data;
    }

    /**
     * Returns the ReconnectListener's retry count; it starts nothing.
     */
    public int connect() {
        return loginHandler.getRetryCount();
    }

    @Override
    public String toString() {
        return "UserConnection{" +
                "uid=" + session +
                ", userAtom='" + tag + '\'' +
                ", host=" + serverAddress.first +
                ", port=" + serverAddress.second +
                ", " + describeState() +
                '}';
    }
}
