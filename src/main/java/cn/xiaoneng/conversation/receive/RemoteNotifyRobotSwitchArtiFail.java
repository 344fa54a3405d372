/*
 * Wraps a robot-to-agent switch failure notification; parseJson returns the parent's parseBody
 * result with no extra handling.
 */
package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 通知: 机器人转人工失败 (body.reason)。
 */
public class RemoteNotifyRobotSwitchArtiFail extends RemoteNotifyMessage {

    public RemoteNotifyRobotSwitchArtiFail(JSONObject json) {
        super(json);
    }

    public String parseJson() {
        return parseBody();
    }
}
