/*
 * Builds an outgoing chat message from a local record. The constructor stores the record JSON as
 * message and takes the template and receiver from GlobalUtil. createMsg4Send takes the parent's
 * formatted message and overwrites the body's content fields with values from the record.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import org.json.JSONObject;

/**
 * 发送一条聊天消息; userType 即消息的 superMsgType, 按当前接待组保存到本地库。
 * content 是本地记录 (JSON), 原样存库; 发出的消息体取记录中的文字、地址、大小和时长。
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
        // Without a GlobalUtil, the template and receiver stay unset.
        if (globalUtil != null) {
            templateId = globalUtil.templateId;
            touser = globalUtil.toUser;
        }
    }

    @Override
    public String createMsg4Send() {
        String jsonStr = "";
        try {
            JSONObject record = new JSONObject(message);
            JSONObject jso = new JSONObject(super.createMsg4Send());
            JSONObject body = jso.getJSONObject("body");
            // optString returns "" for a missing key and optInt returns 0, so a plain text record
            // gets empty url, sourceurl and size, and a duration of 0.
            body.put("message", record.optString("message"));
            body.put("url", record.optString("url"));
            body.put("sourceurl", record.optString("sourceurl"));
            body.put("size", record.optString("size"));
            body.put("duration", record.optInt("duration"));
            jsonStr = jso.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the record or the parent's output is not valid JSON, or has no body, an empty string
        // is returned.
        return jsonStr;
    }
}
