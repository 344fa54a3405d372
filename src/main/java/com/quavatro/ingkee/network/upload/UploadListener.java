package com.quavatro.ingkee.network.upload;

/**
 * 上传回调（同 UploadService）
 */
public interface UploadListener extends UploadService {
}
