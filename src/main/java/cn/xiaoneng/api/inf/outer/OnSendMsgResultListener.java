/*
 * Callback reporting whether a sent message succeeded, together with that message's id.
 */
package cn.xiaoneng.api.inf.outer;

/**
 * 消息发送结果。
 */
public interface OnSendMsgResultListener {

    void onSendMsgResult(boolean success, String msgId);
}
