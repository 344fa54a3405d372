/*
 * Turns a chat message, from a live notification or from a history reply, into one string.
 * parseSendMessageJson() unwraps body when it is present and then calls the JSON overload. That
 * overload returns only the messageid for a live message whose sender is the current ntid. Any
 * other message goes through the parent's parsing, and its usertype is then replaced with the
 * sender's type. Both paths set sys from the message.
 */
package cn.xiaoneng.conversation.receive;

import android.text.TextUtils;

import cn.xiaoneng.manager.SDKCoreManager;

import org.json.JSONObject;

/**
 * 聊天消息通知 {"m", "body": 消息}; 历史接口返回的是消息本身。
 * 实时通知中自己发出的消息是发送回执, 解析为其 messageid; 其余解析为本地库记录 (见父类),
 * sys 取消息中的值, usertype 取发送方的类型。
 */
public class RemoteNotifySendMessage extends RemoteReceiveSendMessage {

    private final JSONObject json;
    private final boolean isHistory;

    public RemoteNotifySendMessage(JSONObject json, boolean isHistory) {
        this.json = json;
        this.isHistory = isHistory;
    }

    public String parseSendMessageJson() {
        if (json == null) {
            return "";
        }
        JSONObject body = json.optJSONObject("body");
        return parseSendMessageJson(body != null ? body : json);
    }

    @Override
    public String parseSendMessageJson(JSONObject jsonObject) {
        int msgSys = jsonObject.optInt("sys", 0);
        JSONObject fromuser = jsonObject.optJSONObject("fromuser");
        String fromId = fromuser != null ? fromuser.optString("userid", "") : "";
        // Only live messages whose sender id equals the current ntid are treated as receipts;
        // history entries always take the full parse.
        if (!isHistory && !TextUtils.isEmpty(fromId)
                && fromId.equals(SDKCoreManager.getInstance().getNtid())) {
            sys = msgSys;
            return jsonObject.optString("messageid", "");
        }
        String msg = super.parseSendMessageJson(jsonObject);
        sys = msgSys;
        // 父类记的 usertype 是本端的 clientType; 消息的发送方类型在 fromuser.type (1 客服, 2 访客)
        try {
            JSONObject record = new JSONObject(message);
            record.put("usertype", fromuser.getInt("type"));
            message = record.toString();
            return getMsg4DB();
        } catch (Exception e) {
            // If the parent's message is not JSON, or fromuser is missing or has no int type, the
            // parent's result is returned untouched.
            return msg;
        }
    }
}
