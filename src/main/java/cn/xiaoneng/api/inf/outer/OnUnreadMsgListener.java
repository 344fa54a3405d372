package cn.xiaoneng.api.inf.outer;

/**
 * 未读消息提醒: 接待组/客服 id, 名称, 最后一条消息, 时间, 未读数。
 */
public interface OnUnreadMsgListener {

    void onUnReadMsg(String id, String name, String msgContent, long msgTime, int unreadCount);
}
