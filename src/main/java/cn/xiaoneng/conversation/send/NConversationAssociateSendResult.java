/*
 * Builds the reply to a cooperation request. The constructor fills the BaseMsg fields and stores
 * operation as the result. createMsg4Send formats them through the inherited ntCooperateResult.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 协同请求的处理结果。
 */
public class NConversationAssociateSendResult extends BaseMsg {

    public NConversationAssociateSendResult(String converId, int operation, String taskId, int coopType,
                                            String description) {
        m = NMsgCode.remoteConversationAssociateResult;
        converid = converId;
        operation_cooperate = operation;
        taskid = taskId;
        cooptype = coopType;
        this.description = description;
    }

    @Override
    public String createMsg4Send() {
        return ntCooperateResult();
    }
}
