/*
 * Callback for the two WeChat buttons in the share dialog.
 */
package com.wellara.trivia.room.dialog;

/**
 * 分享窗口的微信按钮回调，参数为窗口的分享样式（如 "fail"）
 */
public interface ShareListener {
    void onWeChatShare(String style);

    void onWeChatCircleShare(String style);
}
