/*
 * Builds the enter-conversation message from a conversation id; the inherited enterConversation
 * formats it when createMsg4Send is called.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 进入会话。
 */
public class RemoteEnterConversation extends BaseMsg {

    public RemoteEnterConversation(String converId) {
        m = NMsgCode.remoteEnterConversation;
        converid = converId;
    }

    @Override
    public String createMsg4Send() {
        return enterConversation();
    }
}
