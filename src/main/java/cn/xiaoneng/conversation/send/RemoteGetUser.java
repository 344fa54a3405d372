/*
 * Builds the reception-info request. It has no parameters, so an empty JSON body is formatted
 * through the inherited ntEvaluation.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import org.json.JSONObject;

/**
 * 获取接待信息。
 */
public class RemoteGetUser extends BaseMsg {

    public RemoteGetUser() {
        m = NMsgCode.remoteGetUser;
    }

    @Override
    public String createMsg4Send() {
        return ntEvaluation(new JSONObject());
    }
}
