/*
 * Single-method callback that takes the clicked link as a plain URL string.
 */
package cn.xiaoneng.api.inf.outer;

/**
 * 超媒体消息中的链接被点击; 设置后由宿主打开。
 */
public interface OnHyperMsgListener {

    void OnOpenHyperUrl(String url);
}
