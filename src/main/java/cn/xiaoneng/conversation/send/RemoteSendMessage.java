package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

/**
 * 发送一条聊天消息; userType 即消息的 superMsgType, 按当前接待组保存到本地库。
 */
public class RemoteSendMessage extends BaseMsg {

    public RemoteSendMessage(String converId, int msgType, String content, int userType, String msgId) {
        m = NMsgCode.remoteSendMessage;
        converid = converId;
        msgtype = msgType;
        message = content;
        superMsgType = userType;
        messageid = msgId;
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            templateId = globalUtil.templateId;
            touser = globalUtil.toUser;
        }
    }
}
