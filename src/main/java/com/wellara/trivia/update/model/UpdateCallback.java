/*
 * Receives the context and parsed reply once a newer version is found.
 */
package com.wellara.trivia.update.model;

import android.content.Context;

import com.wellara.trivia.update.entity.UpdateModel;

public interface UpdateCallback {
    void onUpdateAvailable(Context context, UpdateModel model);
}
