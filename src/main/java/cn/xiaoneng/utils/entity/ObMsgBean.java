package cn.xiaoneng.utils.entity;

/**
 * ObserverTools 的频道名
 */
public class ObMsgBean {
    /**
     * 消息列表 (加载提示, 滚动, 发送)
     */
    public static final String CHAT_ADAPTER = "chat_adapter";
    /**
     * 客服头像
     */
    public static final String CHAT_AVATAR = "chat_avatar";
    /**
     * 消息气泡
     */
    public static final String CHAT_BUBBLE = "chat_bubble";
}
