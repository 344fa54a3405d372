/*
 * Starts an update check that reports its result through an UpdateCallback.
 */
package com.wellara.trivia.update.model;

import android.content.Context;

public interface UpdateChecker {
    void checkUpdate(Context context, UpdateCallback callback);
}
