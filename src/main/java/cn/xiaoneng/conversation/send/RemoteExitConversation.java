/*
 * Builds the exit-conversation message. It shares the inherited exitORleaveConversation formatter
 * with the leave message, and only the code m differs.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 退出会话。
 */
public class RemoteExitConversation extends BaseMsg {

    public RemoteExitConversation(String converId) {
        m = NMsgCode.remoteExitConversation;
        converid = converId;
    }

    @Override
    public String createMsg4Send() {
        return exitORleaveConversation();
    }
}
