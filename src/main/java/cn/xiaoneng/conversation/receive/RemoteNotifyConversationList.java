/*
 * Parse yields the full notification JSON as text; a missing body object yields an empty string.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 活跃会话列表。
 */
public class RemoteNotifyConversationList extends RemoteNotifyMessage {

    public RemoteNotifyConversationList(JSONObject json) {
        super(json);
    }

    public String parseConversationListJson() {
        return parseBody();
    }
}
