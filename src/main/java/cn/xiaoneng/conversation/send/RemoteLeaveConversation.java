/*
 * Builds the leave-conversation message. Its formatter is the same one used for exiting, so only
 * the code m tells the two apart.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 离开会话。
 */
public class RemoteLeaveConversation extends BaseMsg {

    public RemoteLeaveConversation(String converId) {
        m = NMsgCode.remoteLeaveConversation;
        converid = converId;
    }

    @Override
    public String createMsg4Send() {
        return exitORleaveConversation();
    }
}
