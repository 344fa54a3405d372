/*
 * Adds progress and state to DownloadTask; DownloadManager writes both on the io thread while
 * other threads read them.
 */
package com.quavatro.ingkee.network.download;

/**
 * 带进度和状态的下载任务
 */
public class DownloadTaskInfo extends DownloadTask {
    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;

    /**
     * volatile so readers on other threads see the latest write without locking.
     */
    volatile float progress;
    volatile int state = STATE_WAITING;

    DownloadTaskInfo(String url, String filePath) {
        super(url, filePath);
    }

    /** 0..1；服务器没给长度时一直是 0，完成时为 1 */
    public float getProgress() {
        return progress;
    }

    /** STATE_*；2 表示正在下载 */
    public int getState() {
        return state;
    }
}
