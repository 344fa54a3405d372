/*
 * Pairs a SHARE_MEDIA value with a text string, both set by the constructor and publicly mutable.
 */
package com.wellara.trivia.share.payload;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareTextTarget {
    public SHARE_MEDIA media;
    public String text;
    public ShareTextTarget (SHARE_MEDIA type, String text) {
        this.media = type;
        this.text = text;
    }
}
