package com.quavatro.ingkee.network.http.request;

/**
 * 结果模板（成员见 BaseResult）
 */
public class HttpRequest<T> extends com.quavatro.ingkee.network.http.entity.HttpRequest<T> {

    public HttpRequest(Class<T> modelClass) {
        super(modelClass);
    }
}
