/*
 * Converts between the app-level NIMMessage and two wire forms: a protobuf NetworkMessage, in both
 * directions, and a JSON object, outgoing only. initCreater must run before any conversion,
 * because the builders read the user id, app key, token and device from the stored config and the
 * session id from the stored manager. Outgoing protobuf conversion switches on the numeric message
 * type to fill one typed payload and then copies the shared envelope fields. Incoming conversion
 * copies the envelope first and then unpacks the payload for the types it recognises.
 */
package cn.xiaoneng.network.message;

import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.protocal.NetWorkMessageProbuf.NetworkMessage;
import cn.xiaoneng.network.netcore.NIMManager;
import cn.xiaoneng.conversation.msgutil.NJSONObject;
import cn.xiaoneng.network.utils.NLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 消息创建
 */
public class MessageCreater {
    /**
     * Source of user id, app key, token and device for outgoing payloads; null until initCreater
     * runs.
     */
    private NIMClientConfig config;
    /**
     * Read only for its sessionId, which goes into handshake, keepalive, disconnect and JSON
     * bodies.
     */
    private NIMManager manager;

    public void initCreater(NIMManager manager,NIMClientConfig config){
        this.config = config;
        this.manager = manager;
    }

    /**
     * probuf消息类型
     */
    public NetworkMessage messageToProbuf(NIMMessage message){
        // Also writes back into the given NIMMessage. Types 0, 1 and 2 get a fresh millisecond id,
        // and types 0, 1, 2, 5 and 6 get the configured user as sender, so the caller holds the
        // same id that goes on the wire.
        NetworkMessage.Builder message2 = NetworkMessage.newBuilder();
        NLog.i("NIM", "发送消息 msgtype = " + message.getType());
        switch (message.getType()){
            //握手
            case 0:
                // Control messages get a new timestamp id here, replacing any id the caller set.
                message.setMessageid(String.valueOf(System.currentTimeMillis()) );
                message.setFromUser(config.get_userId());
                message2.setHandshakeMessage(NetworkMessage.HandshakeMessage.newBuilder()
                        .setAppkey(config.get_appkey()).setDevice(config.get_device().toString()).setIp(config.getIp())
                        .setSessionid(manager.sessionId)
                        .setToken(config.get_token()).setUserid(config.get_userId()));
                break;
            //心跳
            case 1:
                message.setMessageid(String.valueOf(System.currentTimeMillis()) );
                message.setFromUser(config.get_userId());
                message2.setKeepaliveMessage(NetworkMessage.KeepAliveMessage.newBuilder().setSessionid(manager.sessionId)
                                .setLastversion(NIMManager.localMaxVersion));
                break;
            //关闭
            case 2:
                message.setMessageid(String.valueOf(System.currentTimeMillis()) );
                message.setFromUser(config.get_userId());
                message2.setDisconnectMessage(NetworkMessage.DisconnectMessage.newBuilder().setSessionid(manager.sessionId).
                        setContent(config.get_appkey()).setVersionid(NIMManager.localMaxVersion));
                break;
            //信令消息
            case 5:
                // Signalling and document messages keep the caller's id; only the sender is
                // overwritten.
                message.setFromUser(config.get_userId());
                message2.setOrderMessage(NetworkMessage.OrderMessage.newBuilder().setType(message.getSubType()).setTargetid(message.getTargetid())
                        .setExpire(message.getExpire()).setVersionid(message.getVersionid()).setValidtime(message.getValidtime()).setContent(message.getContent()));
                break;
            //文档消息

            case 6:
                message.setFromUser(config.get_userId());
                message2.setDocumentMessage(NetworkMessage.DocumentMessage.newBuilder().setContentString(message.getContentString())
                        .setType(message.getSubType()).setVersionid(message.getVersionid()));
                break;
            // Any other type gets no payload, and only the envelope below is sent, using the
            // message's own id and sender.
            default:
                break;
        }
        // messageid and fromUser must be non-null at this point, because protobuf builder setters
        // throw NullPointerException on null.
        message2.setMessageid(message.getMessageid());
        message2.setFromUser(message.getFromUser());
        message2.setType(message.getType());
        // Optional addressing fields are set only when present, for the same null reason.
        if(message.getToUser() != null){
            message2.setToUser(message.getToUser());
        }
        if(message.getFromConversation() != null){
            message2.setFromConversation(message.getFromConversation());
        }
        if(message.getToConversation() != null){
            message2.setToConversation(message.getToConversation());
        }
        return message2.build();
    }


    /**
     * Inverse of messageToProbuf for incoming frames. The envelope is copied for every type, then
     * types 5 (signalling), 6 (document) and 8 (result) unpack their payload. Result messages
     * reuse subType and content for the result's type and body.
     */
    public NIMMessage probufToMessage(NetworkMessage message2){
        NIMMessage message = new NIMMessage();
        message.setMessageid(message2.getMessageid());
        message.setFromUser(message2.getFromUser());
        message.setToUser(message2.getToUser());
        message.setFromConversation(message2.getFromConversation());
        message.setToConversation(message2.getToConversation());
        message.setType(message2.getType());

        switch (message2.getType()){
            case 5:
                NetworkMessage.OrderMessage orderMessage = message2.getOrderMessage();
                message.setVersionid(orderMessage.getVersionid());
                message.setContent(orderMessage.getContent());
                message.setExpire(orderMessage.getExpire());
                message.setTargetid(orderMessage.getTargetid());
                message.setSubType(orderMessage.getType());
                message.setValidtime(orderMessage.getValidtime());
                break;
            case 6:
                NetworkMessage.DocumentMessage documentMessage = message2.getDocumentMessage();
                message.setContentString(documentMessage.getContentString());
                message.setSubType(documentMessage.getType());
                message.setVersionid(documentMessage.getVersionid());
                break;

            case 8:
                NetworkMessage.ResultMessage resultMessage = message2.getResultMessage();
                message.setSubType(resultMessage.getType());
                message.setContent(resultMessage.getContent());
                break;
            // Other types come back with only the envelope fields set.
            default:
                break;

        }

        return message;
    }

    /**
     * Json消息类型
     */
    public JSONObject messageToJson(int type, NIMMessage message){
        // The type argument, not message.getType(), chooses the payload. Every body carries
        // userid, siteid (the app key) and sessionid, and types other than 0, 1 and 6 get only
        // those three fields.
        JSONObject object = new JSONObject();
        try {
            object.put("userid",config.get_userId());
            object.put("siteid",config.get_appkey());
            object.put("sessionid",manager.sessionId);
            // Type 6 wraps one document message in a one-element array under "message", stamped
            // with the current send time and sendStatus 1.
            if(type == 6){
                try {
                    JSONArray array = new JSONArray();
                    NJSONObject order = new NJSONObject();

                    NJSONObject document = new NJSONObject();
                    try {
                        order.put("messageid", message.getMessageid());
                        order.put("type",message.getType());
                        order.put("sendTime",System.currentTimeMillis());
                        order.put("sendStatus",1);
                        order.put("fromUser",message.getFromUser());
                        order.put("toUser",message.getToUser());
                        document.put("versionid",message.getVersionid());
                        document.put("contentString",message.getContentString());
                        document.put("type",message.getSubType());
                        order.put("documentMessage", document);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    array.put(order);
                    object.put("message", array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(type == 0){
                // For the handshake, "message" is a single object rather than an array. Its id is
                // the millisecond clock plus "android", sendTime is 0 and ip is sent empty.
                try {
                    JSONObject json = new JSONObject();
                    json.put("fromUser",config.get_userId());
                    json.put("messageid",System.currentTimeMillis() + "android");
                    json.put("sendStatus",1);
                    json.put("type",0);
                    json.put("sendTime",0);
                    JSONObject jo = new JSONObject();
                    jo.put("ip", "");
                    jo.put("appkey", config.get_appkey());
                    jo.put("sessionid", manager.sessionId);
                    jo.put("device", config.get_device().toString());
                    jo.put("userid", config.get_userId());
                    jo.put("token", config.get_token());
                    json.put("handshakeMessage",jo);
                    object.put("message", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(1 == type){

                // Keepalive is a one-element array whose payload reports the session and the
                // highest version received so far.
                JSONObject json = new JSONObject();
                json.put("fromUser",config.get_userId());
                json.put("messageid",System.currentTimeMillis() + "android");
                JSONArray jsonArray = new JSONArray();
                JSONObject jo = new JSONObject();
                jo.put("sessionid",manager.sessionId);
                jo.put("lastversion", NIMManager.localMaxVersion);
                json.put("keepAliveMessage",jo);
                jsonArray.put(json);
                object.put("message", jsonArray);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return object;
    }

}
