// Stand-in for the chat SDK's IM server (part of NtalkerStubServer): the protobuf envelope on the
// MQTT broker (read with an in-process Moquette interceptor, answered with internal publishes) and
// the HTTP fallback /app/{siteId}/handshake|publish|pullmessage. It checks the handshake token,
// routes a visitor's request-chat to the one plain agent it keeps, acknowledges every chat
// document, and keeps every message: per conversation, and per visitor with versions for pulls.
package cn.xiaoneng.stub;

import cn.xiaoneng.conversation.msgutil.NMsgCode;
import cn.xiaoneng.network.message.protocal.NetWorkMessageProbuf.NetworkMessage;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Topics: the client publishes the handshake to s/im/{siteId}/route/{ntid}/{sessionId} and the
 * rest to s/im/{siteId}/message/{ntid}/{sessionId}; answers go to c/im/{siteId}/message/{ntid}
 * (the handshake answer to .../{sessionId}). Envelope types: 0 handshake, 1 keepalive,
 * 2 disconnect, 5 order (41 = ack, targetid = message id), 6 document (11 = chat JSON), 8 result
 * (61 handshake, 62 disconnect, 63 keepalive, 67 pull summary).
 */
public class NtalkerImServer extends AbstractInterceptHandler {

    /** Poll interval (ms) told to the client. */
    static final long CHECK_INTERVAL = 3000;

    private final Collection<String> tokens;
    private Server broker;
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final Map<String, Visitor> visitors = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();

    /** A visitor's delivery box: versions run on from the time the box was made. */
    private static final class Visitor {
        final String siteId;
        final String ntid;
        long version = System.currentTimeMillis();
        final List<JSONObject> box = new ArrayList<>();

        Visitor(String siteId, String ntid) {
            this.siteId = siteId;
            this.ntid = ntid;
        }
    }

    private static final class Conversation {
        final String converid;
        final String templateid;
        final Visitor visitor;
        final List<JSONObject> messages = new ArrayList<>();
        final List<JSONObject> evaluations = new ArrayList<>();
        boolean open = true;

        Conversation(String converid, String templateid, Visitor visitor) {
            this.converid = converid;
            this.templateid = templateid;
            this.visitor = visitor;
        }
    }

    NtalkerImServer(Collection<String> tokens) {
        this.tokens = tokens;
    }

    void attach(Server broker) {
        this.broker = broker;
    }

    @Override
    public String getID() {
        return "ntalker-im";
    }

    // ---------------------------------------------------------------- broker side

    @Override
    public void onSessionLoopError(Throwable error) {
        error.printStackTrace();
    }

    @Override
    public void onPublish(InterceptPublishMessage msg) {
        ByteBuf payload = msg.getPayload();
        byte[] bytes;
        try {
            bytes = new byte[payload.readableBytes()];
            payload.getBytes(payload.readerIndex(), bytes);
        } finally {
            payload.release();
        }
        String[] parts = msg.getTopicName().split("/");
        if (parts.length != 6 || !parts[0].equals("s") || !parts[1].equals("im")) {
            return;
        }
        try {
            onEnvelope(parts[2], parts[4], parts[5], NetworkMessage.parseFrom(bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEnvelope(String siteId, String ntid, String sessionId, NetworkMessage in) throws Exception {
        String sessionTopic = "c/im/" + siteId + "/message/" + ntid + "/" + sessionId;
        switch (in.getType()) {
            case 0: {
                NetworkMessage.HandshakeMessage hs = in.getHandshakeMessage();
                boolean ok = tokens.contains(hs.getToken()) && ntid.equals(hs.getUserid());
                String content = ok ? handshakeContent(siteId, ntid) : "";
                push(sessionTopic, result(61, ok, content));
                break;
            }
            case 1:
                push(sessionTopic, result(63, true, ""));
                break;
            case 2:
                push(sessionTopic, result(62, true, ""));
                break;
            case 6:
                if (in.getDocumentMessage().getType() == 11) {
                    document(siteId, ntid, in.getDocumentMessage().getContentString());
                }
                // Every document is acknowledged with an order 41 naming its id.
                push(userTopic(siteId, ntid), NetworkMessage.newBuilder().setType(5)
                        .setMessageid(nextId()).setToUser(ntid)
                        .setOrderMessage(NetworkMessage.OrderMessage.newBuilder().setType(41)
                                .setTargetid(in.getMessageid()))
                        .build());
                break;
            default:
                break;
        }
    }

    private static NetworkMessage result(int type, boolean ok, String content) {
        return NetworkMessage.newBuilder().setType(8).setResultMessage(NetworkMessage.ResultMessage.newBuilder()
                .setType(type).setResult(ok).setContent(content)).build();
    }

    private static String userTopic(String siteId, String ntid) {
        return "c/im/" + siteId + "/message/" + ntid;
    }

    private void push(String topic, NetworkMessage message) {
        Server server = broker;
        if (server == null) {
            return;
        }
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(message.toByteArray())).build(), "ntalker-im");
    }

    // ---------------------------------------------------------------- HTTP fallback

    /** POST /app/{siteId}/{handshake|publish|pullmessage}: form action=json, param=JSON, header token. */
    String http(String siteId, String action, String token, JSONObject param) throws Exception {
        String ntid = param.optString("userid");
        switch (action) {
            case "handshake": {
                JSONObject hs = param.optJSONObject("message");
                hs = hs != null ? hs.optJSONObject("handshakeMessage") : null;
                if (hs == null || !tokens.contains(token) || !tokens.contains(hs.optString("token"))
                        || !ntid.equals(hs.optString("userid"))) {
                    return new JSONObject().put("code", 401).toString();
                }
                JSONObject result = new JSONObject().put("type", 61).put("result", true)
                        .put("content", handshakeContent(siteId, ntid));
                return new JSONObject().put("code", 200)
                        .put("data", new JSONObject().put("resultMessage", result)).toString();
            }
            case "publish": {
                if (!tokens.contains(token)) {
                    return new JSONObject().put("code", 401).toString();
                }
                JSONArray messages = param.optJSONArray("message");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject doc = messages.getJSONObject(i).optJSONObject("documentMessage");
                    if (doc != null && doc.optInt("type") == 11) {
                        document(siteId, ntid, doc.optString("contentString"));
                    }
                }
                return new JSONObject().put("code", 200).put("nextCheckInterval", CHECK_INTERVAL).toString();
            }
            case "pullmessage": {
                if (!tokens.contains(token)) {
                    return new JSONObject().put("code", 401).toString();
                }
                JSONArray data = new JSONArray();
                long max;
                synchronized (this) {
                    Visitor visitor = visitor(siteId, ntid);
                    long from = param.optLong("versionid");
                    for (JSONObject entry : visitor.box) {
                        if (entry.getJSONObject("documentMessage").getLong("versionid") >= from) {
                            data.put(entry);
                        }
                    }
                    max = visitor.version;
                }
                JSONObject summary = new JSONObject().put("maxVersion", max).put("nextCheckInterval", CHECK_INTERVAL);
                data.put(new JSONObject().put("type", 8).put("resultMessage",
                        new JSONObject().put("type", 67).put("content", summary.toString())));
                return new JSONObject().put("code", 200).put("data", data).toString();
            }
            default:
                return null;
        }
    }

    /**
     * GET /evs/{siteId}/storage/conversationstorage: a=gcc&customerid&count&action (= token)
     * answers {"converids":[newest first]}; a=gcm&converid&page(from 1)&per_page&order answers the
     * page of the conversation's messages, newest first for order 0.
     */
    synchronized String storage(String siteId, Map<String, String> query, String token) throws Exception {
        if ("gcc".equals(query.get("a"))) {
            if (!tokens.contains(token)) {
                return new JSONObject().put("code", 401).toString();
            }
            int count = parseInt(query.get("count"), 5);
            List<String> ids = new ArrayList<>();
            for (Conversation c : conversations.values()) {
                if (c.visitor.siteId.equals(siteId) && c.visitor.ntid.equals(query.get("customerid"))) {
                    ids.add(0, c.converid);
                }
            }
            return new JSONObject().put("converids", new JSONArray(ids.subList(0, Math.min(count, ids.size()))))
                    .toString();
        }
        if ("gcm".equals(query.get("a"))) {
            Conversation conversation = conversations.get(query.get("converid"));
            List<JSONObject> all = conversation == null ? new ArrayList<JSONObject>()
                    : new ArrayList<>(conversation.messages);
            if (parseInt(query.get("order"), 0) == 0) {
                java.util.Collections.reverse(all);
            }
            int perPage = Math.max(1, parseInt(query.get("per_page"), 10));
            int from = Math.max(0, (parseInt(query.get("page"), 1) - 1) * perPage);
            return new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + perPage, all.size())))
                    .toString();
        }
        return null;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private synchronized String handshakeContent(String siteId, String ntid) throws Exception {
        return new JSONObject().put("nextCheckInterval", CHECK_INTERVAL)
                .put("versionid", visitor(siteId, ntid).version)
                .put("serverTime", System.currentTimeMillis()).toString();
    }

    // ---------------------------------------------------------------- conversations

    /**
     * A chat document {head:{m,u,t,e,v}, body}: request-chat opens a conversation (or finds the
     * open one), enter re-sends its information, exit/leave closes it, a message is kept.
     */
    private void document(String siteId, String ntid, String contentString) throws Exception {
        JSONObject doc = new JSONObject(contentString);
        JSONObject head = doc.optJSONObject("head");
        JSONObject body = doc.optJSONObject("body");
        if (head == null || body == null || !tokens.contains(head.optString("t"))) {
            return;
        }
        int m = head.optInt("m");
        if (m == NMsgCode.remoteRequestChat) {
            requestChat(siteId, ntid, body);
        } else if (m == NMsgCode.remoteSendMessage) {
            synchronized (this) {
                Conversation conversation = conversations.get(body.optString("converid"));
                if (conversation != null) {
                    conversation.messages.add(body);
                }
            }
        } else if (m == NMsgCode.remoteEvaluationConversion) {
            synchronized (this) {
                Conversation conversation = conversations.get(body.optString("converid"));
                if (conversation != null) {
                    conversation.evaluations.add(body);
                }
            }
        } else if (m == NMsgCode.remoteEnterConversation) {
            Conversation conversation;
            synchronized (this) {
                conversation = conversations.get(body.optString("converid"));
            }
            if (conversation != null && conversation.open) {
                sendInformation(siteId, ntid, conversation, "");
            }
        } else if (m == NMsgCode.remoteExitConversation || m == NMsgCode.remoteLeaveConversation) {
            synchronized (this) {
                Conversation conversation = conversations.get(body.optString("converid"));
                if (conversation != null && conversation.visitor.ntid.equals(ntid)) {
                    conversation.open = false;
                }
            }
        }
    }

    private void requestChat(String siteId, String ntid, JSONObject body) throws Exception {
        Visitor visitor;
        Conversation conversation;
        synchronized (this) {
            visitor = visitor(siteId, ntid);
            String templateid = body.optString("templateid", "");
            if (templateid.isEmpty()) {
                templateid = siteId + "_template";
            }
            conversation = null;
            for (Conversation c : conversations.values()) {
                if (c.visitor == visitor && c.templateid.equals(templateid) && c.open) {
                    conversation = c;
                }
            }
            if (conversation == null) {
                conversation = new Conversation(templateid + "_" + nextId(), templateid, visitor);
                conversations.put(conversation.converid, conversation);
            }
        }
        JSONObject from = body.optJSONObject("fromuser");
        String username = from != null && from.optJSONObject("userinfo") != null
                ? from.optJSONObject("userinfo").optString("username") : "";
        sendInformation(siteId, ntid, conversation, username);
    }

    /** 5001 conversation information: the agent (online) and the visitor as members. */
    private void sendInformation(String siteId, String ntid, Conversation conversation, String username)
            throws Exception {
        JSONArray members = new JSONArray()
                .put(agent(siteId).put("portrait", "").put("signature", "").put("chatstatus", 1))
                .put(new JSONObject().put("userid", ntid).put("showname", username).put("type", 2)
                        .put("chatstatus", 1));
        JSONObject info = new JSONObject().put("converid", conversation.converid)
                .put("templateid", conversation.templateid).put("templatename", "在线客服")
                .put("customerid", ntid).put("convertype", 1).put("evaluated", 0).put("newconver", 1)
                .put("members", members);
        deliver(conversation.visitor, new JSONObject().put("m", NMsgCode.remoteNotifyConversationInformation)
                .put("body", new JSONObject().put("converid", conversation.converid).put("conversationInfo", info)));
    }

    private JSONObject agent(String siteId) throws Exception {
        return new JSONObject().put("userid", siteId + "_ISME9754_T2D_agent1").put("showname", "客服1").put("type", 1);
    }

    /** Puts a notice in the visitor's box (next version) and pushes it on the broker. */
    private void deliver(Visitor visitor, JSONObject notice) throws Exception {
        String messageid = nextId();
        long version;
        synchronized (this) {
            version = ++visitor.version;
            visitor.box.add(new JSONObject().put("type", 6).put("messageid", messageid)
                    .put("documentMessage", new JSONObject().put("type", 11).put("versionid", version)
                            .put("contentString", notice.toString())));
        }
        push(userTopic(visitor.siteId, visitor.ntid), NetworkMessage.newBuilder().setType(6)
                .setMessageid(messageid).setFromUser(visitor.siteId + ":NDolphin").setToUser(visitor.ntid)
                .setDocumentMessage(NetworkMessage.DocumentMessage.newBuilder().setType(11)
                        .setVersionid(version).setContentString(notice.toString()))
                .build());
    }

    private Visitor visitor(String siteId, String ntid) {
        Visitor visitor = visitors.get(ntid);
        if (visitor == null) {
            visitor = new Visitor(siteId, ntid);
            visitors.put(ntid, visitor);
        }
        return visitor;
    }

    private String nextId() {
        return "as" + ids.incrementAndGet();
    }

    // ---------------------------------------------------------------- for tests

    /** The visitor's latest conversation id, or null before any request-chat. */
    synchronized String conversationOf(String ntid) {
        String found = null;
        for (Conversation c : conversations.values()) {
            if (c.visitor.ntid.equals(ntid)) {
                found = c.converid;
            }
        }
        return found;
    }

    /** The agent says text in the conversation; returns the message id. */
    String agentSay(String converid, String text) throws Exception {
        Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(converid);
        }
        if (conversation == null) {
            throw new IllegalArgumentException("no conversation " + converid);
        }
        String siteId = conversation.visitor.siteId;
        String messageid = nextId();
        JSONObject body = new JSONObject().put("converid", converid).put("messageid", messageid)
                .put("createat", System.currentTimeMillis()).put("msgtype", 11).put("message", text)
                .put("sys", 0).put("url", "").put("sourceurl", "").put("size", "").put("duration", 0)
                .put("fromuser", agent(siteId).put("status", 1));
        synchronized (this) {
            conversation.messages.add(body);
        }
        deliver(conversation.visitor, new JSONObject().put("m", NMsgCode.remoteNotifySendMessage).put("body", body));
        return messageid;
    }

    /** Every message of the conversation so far (visitor's and agent's), oldest first. */
    synchronized List<JSONObject> messages(String converid) {
        Conversation conversation = conversations.get(converid);
        return conversation == null ? new ArrayList<JSONObject>() : new ArrayList<>(conversation.messages);
    }

    /** Every evaluation the visitor sent for the conversation (body: converid, type, remark, evaluation). */
    synchronized List<JSONObject> evaluations(String converid) {
        Conversation conversation = conversations.get(converid);
        return conversation == null ? new ArrayList<JSONObject>() : new ArrayList<>(conversation.evaluations);
    }
}
