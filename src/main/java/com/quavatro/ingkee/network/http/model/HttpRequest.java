/*
 * Result template that adds nothing to ResponseWrapper beyond its own type name.
 */
package com.quavatro.ingkee.network.http.model;

import com.quavatro.ingkee.network.http.response.ResponseWrapper;

/**
 * 结果模板（成员见 BaseResult）
 */
public class HttpRequest<T> extends ResponseWrapper<T> {

    public HttpRequest(Class<T> modelClass) {
        super(modelClass);
    }
}
