/*
 * Builds the request for one target's active conversation list; the target goes into the BaseMsg
 * field and getuserConversation formats it.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 获取活跃会话列表。
 */
public class RemoteGetUserConversation extends BaseMsg {

    public RemoteGetUserConversation(String target) {
        m = NMsgCode.remoteGetUserConversation;
        this.target = target;
    }

    @Override
    public String createMsg4Send() {
        return getuserConversation();
    }
}
