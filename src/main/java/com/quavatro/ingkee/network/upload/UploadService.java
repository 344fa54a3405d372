package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.http.response.HttpResponse;

/**
 * 上传过程的回调，都在上传线程上调用
 */
public interface UploadService {

    /** 进度每变化 1% 调一次 */
    void onProgress(UploadTask uploadTask);

    /** 服务器返回 2xx；httpResponse.getRequest().requestUrl 为上传地址 */
    void onFinish(HttpResponse httpResponse);

    /** 上传失败；key 为上传地址 */
    void onError(UploadTask uploadTask, String key, Exception e);
}
