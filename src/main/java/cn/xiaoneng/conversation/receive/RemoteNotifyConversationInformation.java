/*
 * Wrapper whose parse returns the whole notification JSON text, or an empty string when there is
 * no body object.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 会话信息 (conversationInfo, members)。
 */
public class RemoteNotifyConversationInformation extends RemoteNotifyMessage {

    public RemoteNotifyConversationInformation(JSONObject json) {
        super(json);
    }

    public String parseConversationInformationJson() {
        return parseBody();
    }
}
