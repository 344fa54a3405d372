/*
 * Tracker passes a no-op onSuccess; only onFailure changes its state.
 */
package com.quavatro.inke.base.track;

import java.util.List;

/**
 * 上传一批记录；成功调 onSuccess，失败调 onFailure（Tracker 会把这批放回队列）。
 */
public interface TrackUploader {
    void upload(List<TrackData> trackDataList, Runnable onSuccess, Runnable onFailure);
}
