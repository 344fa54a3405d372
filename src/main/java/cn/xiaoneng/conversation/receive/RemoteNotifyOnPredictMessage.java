/*
 * Wraps a received predict-message notification; parsePredictMessageJson returns the parent's
 * parseBody result unchanged.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 预知消息。
 */
public class RemoteNotifyOnPredictMessage extends RemoteNotifyMessage {

    public RemoteNotifyOnPredictMessage(JSONObject json) {
        super(json);
    }

    public String parsePredictMessageJson() {
        return parseBody();
    }
}
