/*
 * Parse returns the entire notification serialized, not just its body, and an empty string if body
 * is absent.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 会话结束。
 */
public class RemoteNotifyConversationTerminated extends RemoteNotifyMessage {

    public RemoteNotifyConversationTerminated(JSONObject json) {
        super(json);
    }

    public String parseConversationTerminatedParse() {
        return parseBody();
    }
}
