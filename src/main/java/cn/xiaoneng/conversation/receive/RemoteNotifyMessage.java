package cn.xiaoneng.conversation.receive;

import org.json.JSONObject;

/**
 * 服务端通知 {"m": 消息码, "body": {...}}。解析结果是通知的 JSON 文本, 上层从其 "body" 读取字段;
 * 没有 body 的通知解析为空串。
 */
abstract class RemoteNotifyMessage {

    protected final JSONObject json;

    RemoteNotifyMessage(JSONObject json) {
        this.json = json;
    }

    protected String parseBody() {
        if (json == null || json.optJSONObject("body") == null) {
            return "";
        }
        return json.toString();
    }
}
