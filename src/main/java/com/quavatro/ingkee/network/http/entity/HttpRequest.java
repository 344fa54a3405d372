package com.quavatro.ingkee.network.http.entity;

import com.quavatro.ingkee.network.http.result.BaseResult;

/**
 * 结果模板（成员见 BaseResult）；request.HttpRequest 是它的子类
 */
public class HttpRequest<T> extends BaseResult<T> {

    public HttpRequest(Class<T> modelClass) {
        super(modelClass);
    }
}
