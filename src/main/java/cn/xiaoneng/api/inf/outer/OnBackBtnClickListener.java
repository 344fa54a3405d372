/*
 * No-argument host callback fired when the chat window's back button is pressed.
 */
package cn.xiaoneng.api.inf.outer;

/**
 * 聊窗返回键被点击。
 */
public interface OnBackBtnClickListener {

    void OnBackBtnClick();
}
