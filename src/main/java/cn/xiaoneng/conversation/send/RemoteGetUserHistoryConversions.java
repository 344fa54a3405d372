/*
 * Builds a paged history-conversation request. Note that pageSize is stored in the rp field, and
 * the inherited getHistoryMsg formats the message.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 获取历史会话 (分页)。
 */
public class RemoteGetUserHistoryConversions extends BaseMsg {

    public RemoteGetUserHistoryConversions(int page, int pageSize, String target) {
        m = NMsgCode.remoteGetUserHistoryConversions;
        this.page = page;
        this.rp = pageSize;
        this.target = target;
    }

    @Override
    public String createMsg4Send() {
        return getHistoryMsg();
    }
}
