/*
 * Wraps a history-conversation list notification; parseJson returns the parent's parseBody result
 * unchanged.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 历史会话列表。
 */
public class RemoteNotifyUserHistoryConversations extends RemoteNotifyMessage {

    public RemoteNotifyUserHistoryConversations(JSONObject json) {
        super(json);
    }

    public String parseJson() {
        return parseBody();
    }
}
