/*
 * Carries the update info and the finished download task to UpdateHandler's main-thread EventBus
 * handler, which needs both to offer installation.
 */
package com.wellara.trivia.update.event;

import com.wellara.trivia.update.entity.UpdateModel;
import com.quavatro.ingkee.network.download.DownloadTask;

/**
 * 安装包下载完成事件
 */
public class UpdateEvent {
    public UpdateModel model;
    public DownloadTask task;

    public UpdateEvent(UpdateModel model, DownloadTask task) {
        this.model = model;
        this.task = task;
    }

}
