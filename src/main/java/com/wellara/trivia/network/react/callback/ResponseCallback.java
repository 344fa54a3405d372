package com.wellara.trivia.network.react.callback;

import com.facebook.react.bridge.WritableMap;

/**
 * ReactHttpClient 的结果回调，在网络线程上调用
 */
public interface ResponseCallback {

    /** 网络失败或响应不是 JSON 对象 */
    void onError(Exception e);

    /** code 为 dm_error，msg 为 error_msg，data 为整个响应 */
    void onResult(int code, String msg, WritableMap data);
}
