/*
 * Contract for share cards: load a head image from a url and report completion through a
 * ShareFinishListener.
 */
package com.wellara.trivia.share.template;

import com.wellara.trivia.share.ShareFinishListener;

public interface ShareTemplate {
    void setHead(String url);

    void setOnFinishListener(ShareFinishListener listener);
}
