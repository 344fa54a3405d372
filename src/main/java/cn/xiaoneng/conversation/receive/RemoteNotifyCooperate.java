/*
 * Parse returns the full notification JSON text, or an empty string when body is missing.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 协同请求。
 */
public class RemoteNotifyCooperate extends RemoteNotifyMessage {

    public RemoteNotifyCooperate(JSONObject json) {
        super(json);
    }

    public String parseJson() {
        return parseBody();
    }
}
