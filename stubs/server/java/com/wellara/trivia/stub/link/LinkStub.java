/*
 * Stand-in for the game's long-connection servers: UA (user link: login, heartbeat, requests answered by seq, pushes)
 * and SA (broadcast link: room subscribe, heartbeat, broadcasts). Test-scope only; speaks the app's own frame format
 * through the app's PacketDecoder/PacketEncoder and plays room messages from stubs/server/data/room/LIVEID.json.
 */
package com.wellara.trivia.stub.link;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.wellara.trivia.connection.core.handler.PacketDecoder;
import com.wellara.trivia.connection.core.handler.PacketEncoder;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.core.message.MessageIds;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.stub.room.RoomGameStub;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * Both servers listen on 127.0.0.1 with ports chosen by the system. {@link #start(StubServer)} answers the url key
 * TIMER_GAME_CONFIG by code: its data file's "response", plus its "link" fields with ${host}, ${uaport} and ${saport}
 * filled in, so the app's uaip/saip point here.
 * <p>
 * UA: a login (0x4004) is answered rescode 0 with a gid; heartbeats (0x4002) are echoed; any other request is answered
 * with the same seq and cmd, gzip {"bus_buf": message}, where message is the room file's "replies"[ev] (ev = the
 * request's b.ev), else {"b":{"ev":ev},"liveid":liveid}. Pushes (0xB001) go to a logged-in uid with seq 0.
 * SA: a subscribe (0x4C04) is answered raw (stat 0 + the four strings sent); heartbeats (0x0072) are echoed; about
 * 1.5 s after a room's first subscribe its room file's "play" list is broadcast (0xB002, gzip), each entry
 * {"after": ms since the previous, "link": "sa"|"ua" (default sa), "message": room message}. "${liveid}" in a room
 * file is filled with the room's id.
 */
public final class LinkStub {
    public static final String CONFIG_KEY = "TIMER_GAME_CONFIG";
    private static final long PLAY_DELAY_MS = 1500;

    private final NioEventLoopGroup group = new NioEventLoopGroup(2);
    private final File dataDir;
    private final Channel ua;
    private final Channel sa;
    /** Logged-in UA channels by uid. */
    private final Map<Long, Channel> users = new ConcurrentHashMap<>();
    /** SA channels by the liveId they subscribed to last. */
    private final Map<Channel, String> subscribers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> played = new ConcurrentHashMap<>();
    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();

    private LinkStub(File dataDir) throws InterruptedException {
        this.dataDir = dataDir;
        ua = bind(true);
        sa = bind(false);
    }

    /** Starts both servers and makes the HTTP stand-in hand out their addresses (also as the app's defaults, trivia.link). */
    public static LinkStub start(final StubServer http) throws InterruptedException {
        final LinkStub link = new LinkStub(new File(System.getProperty(StubServer.DATA_PROPERTY, "stubs/server/data")));
        http.handle(CONFIG_KEY, (params, uid) -> link.config());
        System.setProperty(StubServer.LINK_PROPERTY, "127.0.0.1:" + link.uaPort() + ":" + link.saPort());
        // The game keys are judged against the same room scripts this link plays.
        RoomGameStub.register(http, link.dataDir);
        return link;
    }

    public int uaPort() {
        return ((InetSocketAddress) ua.localAddress()).getPort();
    }

    public int saPort() {
        return ((InetSocketAddress) sa.localAddress()).getPort();
    }

    public void stop() {
        ua.close();
        sa.close();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    /** The UA request bodies received so far (login and heartbeats excluded), as the client sent them. */
    public List<JsonObject> requests() {
        return new ArrayList<>(requests);
    }

    /** Sends a room message to every SA channel subscribed to liveId. */
    public void broadcast(String liveId, JsonObject message) {
        for (Map.Entry<Channel, String> entry : subscribers.entrySet()) {
            if (entry.getValue().equals(liveId)) {
                entry.getKey().writeAndFlush(frame(MessageIds.CommandIds.commandTen, UInt16.of(0), gzip(message.toString())));
            }
        }
    }

    /** Pushes a room message to the UA channel of uid, if logged in. */
    public void push(long uid, JsonObject message) {
        Channel channel = users.get(uid);
        if (channel != null) {
            channel.writeAndFlush(frame(MessageIds.CommandIds.commandSix, UInt16.of(0), busBuf(message.toString())));
        }
    }

    private JsonObject config() {
        try {
            JsonObject file = read(new File(new File(dataDir, "api"), CONFIG_KEY + ".json"));
            JsonObject answer = file.getAsJsonObject("response").deepCopy();
            if (file.has("link")) {
                for (Map.Entry<String, JsonElement> entry : file.getAsJsonObject("link").entrySet()) {
                    answer.add(entry.getKey(), fill(entry.getValue(), "${host}", "127.0.0.1",
                            "${uaport}", String.valueOf(uaPort()), "${saport}", String.valueOf(saPort())));
                }
            }
            return answer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Channel bind(final boolean user) throws InterruptedException {
        return new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The app's codec; it keeps its connection argument only for logging, which a server has none of.
                        ch.pipeline().addLast(new PacketDecoder(null), new PacketEncoder(null),
                                user ? new UaHandler() : new SaHandler());
                    }
                }).bind("127.0.0.1", 0).sync().channel();
    }

    private final class UaHandler extends SimpleChannelInboundHandler<InkeMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, InkeMessage msg) {
            if (msg.cmd.equals(MessageIds.CommandIds.commandOne)) {
                users.put(msg.uid.longValue(), ctx.channel());
                JsonArray busBuf = new JsonArray();
                busBuf.add("{\"gid\":\"stub-" + msg.uid.longValue() + "\"}");
                JsonObject reply = new JsonObject();
                reply.add("bus_buf", busBuf);
                ctx.writeAndFlush(reply(msg, gzip(reply.toString())));
            } else if (msg.cmd.equals(MessageIds.CommandIds.commandTwo)) {
                ctx.writeAndFlush(reply(msg, InkeMessage.EMPTY_BYTES));
            } else {
                JsonObject body = JsonParser.parseString(new String(msg.body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonElement busBuf = body.get("bus_buf");
                JsonObject request = busBuf.isJsonPrimitive()
                        ? JsonParser.parseString(busBuf.getAsString()).getAsJsonObject() : busBuf.getAsJsonObject();
                requests.add(request);
                ctx.writeAndFlush(reply(msg, busBuf(answer(request).toString())));
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            users.values().remove(ctx.channel());
        }
    }

    private final class SaHandler extends SimpleChannelInboundHandler<InkeMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, InkeMessage msg) {
            if (msg.cmd.equals(MessageIds.CommandIds.commandFour)) {
                ByteBuf in = Unpooled.wrappedBuffer(msg.body);
                UInt16.read(in);
                ByteBuf out = Unpooled.buffer();
                UInt16.of(0).writeTo(out);
                String liveId = "";
                for (int i = 0; i < 4; i++) {
                    int length = UInt16.read(in).intValue();
                    byte[] bytes = new byte[length];
                    in.readBytes(bytes);
                    UInt16.of(length).writeTo(out);
                    out.writeBytes(bytes);
                    liveId = new String(bytes, StandardCharsets.UTF_8);
                }
                byte[] body = new byte[out.readableBytes()];
                out.readBytes(body);
                subscribers.put(ctx.channel(), liveId);
                ctx.writeAndFlush(reply(msg, body));
                if (played.putIfAbsent(liveId, true) == null) {
                    play(liveId, PLAY_DELAY_MS);
                }
            } else if (msg.cmd.equals(MessageIds.HEARTBEAT)) {
                ctx.writeAndFlush(reply(msg, InkeMessage.EMPTY_BYTES));
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            subscribers.remove(ctx.channel());
        }
    }

    /** Plays the room file's "play" list, the first entry delay ms (+ its own "after") from now. */
    private void play(final String liveId, long delay) {
        JsonObject room = room(liveId);
        if (room == null || !room.has("play")) {
            return;
        }
        for (JsonElement element : room.getAsJsonArray("play")) {
            final JsonObject step = element.getAsJsonObject();
            delay += step.has("after") ? step.get("after").getAsLong() : 0;
            group.schedule(() -> {
                JsonObject message = step.getAsJsonObject("message");
                if (step.has("link") && step.get("link").getAsString().equals("ua")) {
                    for (long uid : users.keySet()) {
                        push(uid, message);
                    }
                } else {
                    broadcast(liveId, message);
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    private JsonObject answer(JsonObject request) {
        String liveId = request.has("liveid") ? request.get("liveid").getAsString() : "0";
        String ev = request.has("b") ? request.getAsJsonObject("b").get("ev").getAsString() : "";
        JsonObject room = room(liveId);
        if (room != null && room.has("replies") && room.getAsJsonObject("replies").has(ev)) {
            return room.getAsJsonObject("replies").getAsJsonObject(ev);
        }
        JsonObject b = new JsonObject();
        b.addProperty("ev", ev);
        JsonObject message = new JsonObject();
        message.add("b", b);
        message.addProperty("liveid", liveId);
        return message;
    }

    /** data/room/LIVEID.json with ${liveid} filled in, or null. */
    private JsonObject room(String liveId) {
        File file = new File(new File(dataDir, "room"), liveId + ".json");
        try {
            return file.isFile() ? fill(read(file), "${liveid}", liveId).getAsJsonObject() : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static InkeMessage frame(UInt16 cmd, UInt16 seq, byte[] body) {
        InkeMessage msg = new InkeMessage();
        msg.basic = MessageIds.BasicMarks.responseMark;
        msg.cmd = cmd;
        msg.seq = seq;
        msg.body = body;
        return msg;
    }

    private static InkeMessage reply(InkeMessage request, byte[] body) {
        InkeMessage msg = frame(request.cmd, request.seq, body);
        msg.uid = UInt32.of(request.uid.longValue());
        return msg;
    }

    /** A UA body: gzip {"bus_buf": text}. */
    private static byte[] busBuf(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("bus_buf", text);
        return gzip(body.toString());
    }

    private static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Replaces each (placeholder, value) pair in every string. */
    private static JsonElement fill(JsonElement element, String... pairs) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), fill(entry.getValue(), pairs));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(fill(item, pairs));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                text = text.replace(pairs[i], pairs[i + 1]);
            }
            return new JsonPrimitive(text);
        }
        return element;
    }
}
