/*
 * Wraps a single SHARE_MEDIA value, set by the constructor and publicly mutable.
 */
package com.wellara.trivia.share.payload;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareChannel {
    public SHARE_MEDIA media;
    public ShareChannel (SHARE_MEDIA media) {
        this.media = media;
    }
}
