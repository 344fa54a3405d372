/*
 * Result template that adds no members to HttpResult.
 */
package com.quavatro.ingkee.network.http.response;

/**
 * 结果模板；上传结果也是它，getRequest().requestUrl 为上传地址
 */
public class HttpResponse<T> extends HttpResult<T> {

    public HttpResponse(Class<T> modelClass) {
        super(modelClass);
    }
}
