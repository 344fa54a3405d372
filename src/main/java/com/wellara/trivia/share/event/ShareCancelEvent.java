package com.wellara.trivia.share.event;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share was cancelled (older form of payload.ShareTarget).
 */
public class ShareCancelEvent {
    public SHARE_MEDIA platform;

    public ShareCancelEvent(SHARE_MEDIA platform) {
        this.platform = platform;
    }
}
