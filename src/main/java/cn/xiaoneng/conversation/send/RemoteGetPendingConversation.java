/*
 * Builds a paged request for pending conversations. rp and page are stored in the BaseMsg fields
 * and also passed explicitly to ntGetPengdingConversation.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 获取待处理会话 (分页)。
 */
public class RemoteGetPendingConversation extends BaseMsg {

    public RemoteGetPendingConversation(int rp, int page) {
        m = NMsgCode.remoteGetPendingConversation;
        this.rp = rp;
        this.page = page;
    }

    @Override
    public String createMsg4Send() {
        return ntGetPengdingConversation(rp, page);
    }
}
