/*
 * Wraps a received user-information notification; parseUserInformationJson returns the parent's
 * parseBody result with no extra handling.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 用户信息 (body.status, body.type)。
 */
public class RemoteNotifyUserInformation extends RemoteNotifyMessage {

    public RemoteNotifyUserInformation(JSONObject json) {
        super(json);
    }

    public String parseUserInformationJson() {
        return parseBody();
    }
}
