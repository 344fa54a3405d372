/*
 * Single-method callback handed the clicked link's URL as a string.
 */
package cn.xiaoneng.api.inf.outer;

/**
 * 消息中的链接被点击; 设置后由宿主处理。
 */
public interface OnUrlClickListener {

    void onUrlMsgClick(String url);
}
