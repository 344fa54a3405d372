/*
 * Callback base class whose overloads forward to each other, so a subclass can override either
 * form. DownloadManager passes a DownloadTaskInfo, which is also a DownloadTask.
 */
package com.quavatro.ingkee.network.download;

/**
 * 下载回调，都在下载线程上调用。两种写法都可以：
 * onStart(task) 默认转 onStart(url)；onFinish(info) 默认转 onComplete(task)；
 * onError(info, ..) 默认转 onError(task, ..)。
 */
public abstract class DownloadListener {

    public void onStart(DownloadTask task) {
        onStart(task.getUrl());
    }

    public void onStart(String url) {
    }

    /** 进度每变化 1% 调一次 */
    public void onProgress(DownloadTaskInfo task) {
    }

    public void onFinish(DownloadTaskInfo task) {
        onComplete(task);
    }

    public void onComplete(DownloadTask task) {
    }

    public void onError(DownloadTaskInfo task, String url, Exception exception) {
        // The cast selects the DownloadTask overload; without it this call would resolve to itself
        // and recurse.
        onError((DownloadTask) task, url, exception);
    }

    public void onError(DownloadTask task, String url, Exception exception) {
    }
}
