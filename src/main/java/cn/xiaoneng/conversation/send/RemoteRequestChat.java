/*
 * Builds the request-chat message, which has no parameters. Only the code m is set, and
 * requestChatMsg formats it on send.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 请求分配客服 (requestChat)。
 */
public class RemoteRequestChat extends BaseMsg {

    public RemoteRequestChat() {
        m = NMsgCode.remoteRequestChat;
    }

    @Override
    public String createMsg4Send() {
        return requestChatMsg();
    }
}
