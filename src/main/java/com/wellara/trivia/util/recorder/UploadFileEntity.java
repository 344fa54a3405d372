/*
 * Mutable per-file upload record. LogUploader fills path, type, length and task, attaches an
 * address by position, and updates uploadState from the upload callbacks.
 */
package com.wellara.trivia.util.recorder;

import java.io.Serializable;

public class UploadFileEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String filePath;
    public String type; // 文件类型
    public int uploadState = 0; // 0 未开始 2 上传成功 3 上传失败
    public String base64;
    public String realMd5;
    public String task;
    public long length;

    public int retryCount = 0;
    public UploadAddressEntity uploadAddressEntity;

    @Override
    public String toString() {
        return "ShortVideoUploadFileEntity{" +
                "cacheFilePath='" + filePath + '\'' +
                ", type='" + type + '\'' +
                ", base64='" + base64 + '\'' +
                ", md5='" + realMd5 + '\'' +
                ", length=" + length +
                ", uploadAddressEntity=" + uploadAddressEntity +
                '}';
    }
}
