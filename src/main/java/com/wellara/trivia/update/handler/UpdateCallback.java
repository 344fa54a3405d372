package com.wellara.trivia.update.handler;

import android.content.Context;

import com.wellara.trivia.update.entity.UpdateModel;

/**
 * 更新回调
 */
public interface UpdateCallback {
    /**
     * 有版本更新
     * @param model 版本更新信息
     */
    void onUpdate(Context context, UpdateModel model);
}
