/*
 * Event holding the platform a share failed on and its error text, both set by the constructor.
 */
package com.wellara.trivia.share.event;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share failed (older form of payload.ShareTextTarget).
 */
public class ShareFailEvent {
    public SHARE_MEDIA platform;
    public String errorMessage;

    public ShareFailEvent(SHARE_MEDIA platform, String errorMessage) {
        this.platform = platform;
        this.errorMessage = errorMessage;
    }
}
