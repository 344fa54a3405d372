/*
 * Holds one upload's address and progress; progress is volatile because Uploader writes it on the
 * upload thread.
 */
package com.quavatro.ingkee.network.upload;

/**
 * 一个上传任务：地址和进度
 */
public class UploadTask {
    private final String url;
    volatile float progress;

    UploadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** 0..1 */
    public float getProgress() {
        return progress;
    }
}
