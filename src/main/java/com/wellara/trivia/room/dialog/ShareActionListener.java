/*
 * Callback with one method for each share channel button in the share dialog.
 */
package com.wellara.trivia.room.dialog;

/**
 * 分享渠道点击回调
 */
public interface ShareActionListener {
    void shareToWeixin();

    void shareToWeixinCircle();

    void shareToWeibo();

    void shareToQQ();

    void shareToQZone();
}
