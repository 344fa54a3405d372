package cn.xiaoneng.api.inf.outer;

/**
 * 收到的每条消息 (原始 JSON 文本)。
 */
public interface OnReceiveNMsgListener {

    void onReceiveNMsg(String msg);
}
