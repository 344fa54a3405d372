/*
 * Wraps one SHARE_MEDIA value, set by the constructor and publicly mutable.
 */
package com.wellara.trivia.share.payload;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareTarget {
    public SHARE_MEDIA media;
    public ShareTarget (SHARE_MEDIA type) {
        this.media = type;
    }
}
