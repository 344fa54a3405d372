/*
 * Single-method callback that AbstractShareTemplate invokes after setting a head image.
 */
package com.wellara.trivia.share;

public interface ShareFinishListener {
    void onFinish();
}
