/*
 * Wraps a received queue-information notification; parseQueueInformationJson returns the parent's
 * parseBody result unchanged.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 排队信息。
 */
public class RemoteNotifyQueueInformation extends RemoteNotifyMessage {

    public RemoteNotifyQueueInformation(JSONObject json) {
        super(json);
    }

    public String parseQueueInformationJson() {
        return parseBody();
    }
}
