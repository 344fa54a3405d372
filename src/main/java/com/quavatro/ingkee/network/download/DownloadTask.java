/*
 * Immutable pair of a download URL and its target file path; the package-private constructor keeps
 * creation inside this package.
 */
package com.quavatro.ingkee.network.download;

/**
 * 一个下载任务：地址和本地文件
 */
public class DownloadTask {
    private final String url;
    private final String filePath;

    DownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    /** 下载完成后文件的绝对路径 */
    public String getFilePath() {
        return filePath;
    }
}
