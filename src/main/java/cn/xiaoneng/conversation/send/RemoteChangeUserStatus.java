/*
 * Builds a status change message. The constructor sets the code and status_user, and
 * createMsg4Send formats it through the inherited changeUserStatus.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 修改用户状态 [0:离线; 1:在线; 2:忙碌]。
 */
public class RemoteChangeUserStatus extends BaseMsg {

    public RemoteChangeUserStatus(int status) {
        m = NMsgCode.remoteChangeUserStatus;
        status_user = status;
    }

    @Override
    public String createMsg4Send() {
        return changeUserStatus();
    }
}
