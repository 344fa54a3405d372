/*
 * Integer signal codes for the chat list; the presenter posts SHOW_LOADING or HINT_LOADING to the
 * chat adapter's observer after each send status.
 */
package cn.xiaoneng.newchatwindow.entry;

public class ChatMsgBean {
    public static final int HINT_LOADING = 1001; //提示正在加载
    public static final int SHOW_LOADING = 1000; //显示正在加载
    public static final int PULL_BOTTOM = 1002; //拉到列表底部
    public static final int REFRESH_AVATAR = 1003; //刷新头像
    public static final  int SEND_LAST_TIME=1004;//发送最后一条消息的时间
    public static final int START_BUBBLE_ANIMAL = 1005;

}
