/*
 * Wraps a received system-message notification; parseSystemInformationJson returns the parent's
 * parseBody result unchanged.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 系统消息。
 */
public class RemoteNotifySystemMessage extends RemoteNotifyMessage {

    public RemoteNotifySystemMessage(JSONObject json) {
        super(json);
    }

    public String parseSystemInformationJson() {
        return parseBody();
    }
}
