/*
 * Builds a cooperation request for a conversation. The constructor copies id, task, visitor name,
 * type, description and targets into the BaseMsg fields. createMsg4Send serializes them through
 * the inherited ntCooperate.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 发起会话协同。
 */
public class NConversationAssociate extends BaseMsg {

    public NConversationAssociate(String converId, String taskId, String visitorName, int coopType,
                                  String description, NCooperateTargets... targets) {
        m = NMsgCode.remoteConversationAssociate;
        converid = converId;
        taskid = taskId;
        vistorname = visitorName;
        cooptype = coopType;
        this.description = description;
        // The varargs array is stored as passed; a call with no targets gives an empty array, not
        // null.
        targets_cooperate = targets;
    }

    @Override
    public String createMsg4Send() {
        return ntCooperate();
    }

    /**
     * 协同目标
     */
    public static class NCooperateTargets {
        public String targetid;
        public int type;

        @Override
        public String toString() {
            return "NCooperateTargets [targetid=" + targetid + ", type=" + type + "]";
        }
    }
}
