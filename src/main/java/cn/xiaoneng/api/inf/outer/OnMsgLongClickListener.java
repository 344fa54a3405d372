/*
 * Callback receiving the long-pressed message's side flag and its text content.
 */
package cn.xiaoneng.api.inf.outer;

/**
 * 消息长按; 设置后替代内置的复制弹窗。leftOrRight 区分客服/访客消息。
 */
public interface OnMsgLongClickListener {

    void onMsgLongClick(int leftOrRight, String msgContent);
}
