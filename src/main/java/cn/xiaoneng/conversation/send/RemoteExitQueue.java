/*
 * Builds the leave-queue message: the reason code goes into headto, and the inherited exitQueue
 * formats it on send.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 退出排队; headTo 为退出原因。
 */
public class RemoteExitQueue extends BaseMsg {

    public RemoteExitQueue(int headTo) {
        m = NMsgCode.remoteExitQueue;
        headto = headTo;
    }

    @Override
    public String createMsg4Send() {
        return exitQueue();
    }
}
