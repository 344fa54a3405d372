/*
 * Builds the predict message: the text being typed is stored as message, and predictMsg formats it
 * when createMsg4Send is called.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;

/**
 * 预知消息 (访客正在输入的内容)。
 */
public class RemoteOnPredictMessage extends BaseMsg {

    public RemoteOnPredictMessage(String msg) {
        m = NMsgCode.remoteOnPredictMessage;
        message = msg;
    }

    @Override
    public String createMsg4Send() {
        return predictMsg();
    }
}
