package cn.xiaoneng.manager.io;

/**
 * IM 连接状态 (10 已连接) 与消息发送回执。
 */
public interface OnIMCallback {

    void onLoginStatus(int loginStatus);

    void onSendMsgStatus(String msgId);
}
