/*
 * Evaluation-invite wrapper whose parse method returns the full notification JSON text, or an
 * empty string when body is missing.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 客服邀请评价。
 */
public class RemoteNotifyInviteConversationEvaluation extends RemoteNotifyMessage {

    public RemoteNotifyInviteConversationEvaluation(JSONObject json) {
        super(json);
    }

    public String parseQueueInformationJson() {
        return parseBody();
    }
}
