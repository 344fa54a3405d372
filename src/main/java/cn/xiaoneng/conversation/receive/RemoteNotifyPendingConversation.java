/*
 * Wraps a received pending-conversation notification; parseJson returns the parent's parseBody
 * result unchanged.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 待处理会话。
 */
public class RemoteNotifyPendingConversation extends RemoteNotifyMessage {

    public RemoteNotifyPendingConversation(JSONObject json) {
        super(json);
    }

    public String parseJson() {
        return parseBody();
    }
}
