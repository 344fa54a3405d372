/*
 * Builds the robot-to-agent switch request. The constructor keeps the conversation, visitor and
 * template ids, and createMsg4Send puts them into a JSON body that is passed to ntRobotSwitch.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import org.json.JSONObject;

/**
 * 机器人转人工请求。
 */
public class RemoteRobotSwitchArtificial extends BaseMsg {

    private final String visitorId;

    public RemoteRobotSwitchArtificial(String converId, String visitorId, String templateId) {
        m = NMsgCode.remoteRobotSwitchArtificial;
        converid = converId;
        this.visitorId = visitorId;
        this.templateId = templateId;
    }

    @Override
    public String createMsg4Send() {
        JSONObject body = new JSONObject();
        try {
            body.put("converid", converid);
            // The visitor id is sent under the key userid. A null id leaves the key out, because
            // JSONObject.put removes a key when given null.
            body.put("userid", visitorId);
            body.put("templateid", templateId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ntRobotSwitch(body);
    }
}
