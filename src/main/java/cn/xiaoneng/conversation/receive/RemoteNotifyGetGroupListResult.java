/*
 * Group-list wrapper; parseJson returns the whole notification text, or an empty string for null
 * JSON or a missing body.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 客服组列表。
 */
public class RemoteNotifyGetGroupListResult extends RemoteNotifyMessage {

    public RemoteNotifyGetGroupListResult(JSONObject json) {
        super(json);
    }

    public String parseJson() {
        return parseBody();
    }
}
