package com.wellara.trivia.share.event;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share ended well (older form of payload.ShareChannel).
 */
public class ShareSuccessEvent {
    public SHARE_MEDIA platform;

    public ShareSuccessEvent(SHARE_MEDIA platform) {
        this.platform = platform;
    }
}
