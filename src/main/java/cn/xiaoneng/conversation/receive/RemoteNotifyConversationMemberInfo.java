/*
 * Member-change wrapper; its parse returns the complete notification as JSON text, or an empty
 * string when no body object exists.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 会话成员变化 (body.member)。
 */
public class RemoteNotifyConversationMemberInfo extends RemoteNotifyMessage {

    public RemoteNotifyConversationMemberInfo(JSONObject json) {
        super(json);
    }

    public String parseConversationMemberInfoJson() {
        return parseBody();
    }
}
