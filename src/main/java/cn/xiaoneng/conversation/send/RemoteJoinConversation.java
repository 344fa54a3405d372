/*
 * Builds the join-conversation message: the conversation id and the joinType code go into BaseMsg
 * fields, and joinConversation formats them on send.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 加入会话; joinType 1 拉黑, 2 收藏, 3 取消拉黑, 4 取消收藏。
 */
public class RemoteJoinConversation extends BaseMsg {

    public RemoteJoinConversation(String converId, int joinType) {
        m = NMsgCode.remoteJoinConversation;
        converid = converId;
        joinConversationType = joinType;
    }

    @Override
    public String createMsg4Send() {
        return joinConversation();
    }
}
