/*
 * Parse hands back the entire notification as JSON text; no body object, or no JSON at all, gives
 * an empty string.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 客服组成员列表。
 */
public class RemoteNotifyGetGroupUsersResult extends RemoteNotifyMessage {

    public RemoteNotifyGetGroupUsersResult(JSONObject json) {
        super(json);
    }

    public String parseJson() {
        return parseBody();
    }
}
