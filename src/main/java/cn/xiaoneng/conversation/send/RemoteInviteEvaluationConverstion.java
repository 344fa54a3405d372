/*
 * Builds the request that invites the visitor to rate a conversation. The body holds only converid
 * and is formatted through the inherited ntEvaluation, the same helper the evaluation and summary
 * submissions use.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import org.json.JSONObject;

/**
 * 邀请访客评价。
 */
public class RemoteInviteEvaluationConverstion extends BaseMsg {

    public RemoteInviteEvaluationConverstion(String converId) {
        m = NMsgCode.remoteInviteEvaluationConverstion;
        converid = converId;
    }

    @Override
    public String createMsg4Send() {
        JSONObject body = new JSONObject();
        try {
            body.put("converid", converid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ntEvaluation(body);
    }
}
