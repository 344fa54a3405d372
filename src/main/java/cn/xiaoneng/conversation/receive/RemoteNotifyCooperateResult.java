/*
 * Like its sibling wrappers: full JSON text when a body object exists, otherwise an empty string.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 协同结果。
 */
public class RemoteNotifyCooperateResult extends RemoteNotifyMessage {

    public RemoteNotifyCooperateResult(JSONObject json) {
        super(json);
    }

    public String parseJson() {
        return parseBody();
    }
}
