/*
 * Download request; folder must be set before use, because DownloadManager passes it straight to
 * new File.
 */
package com.quavatro.ingkee.network.download.param;

/**
 * 下载参数：文件存到 folder/fileName；fileName 为空时取 url 的最后一段
 */
public class ReqDonwloadParam {
    public final String url;
    public String folder;
    public String fileName;

    public ReqDonwloadParam(String url) {
        this.url = url;
    }
}
