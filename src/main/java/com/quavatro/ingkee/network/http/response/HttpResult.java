/*
 * Adds no members; it only passes the model class up to ResponseModel.
 */
package com.quavatro.ingkee.network.http.response;

/**
 * 最常用的结果模板（成员见 BaseResult）
 */
public class HttpResult<T> extends ResponseModel<T> {

    public HttpResult(Class<T> modelClass) {
        super(modelClass);
    }
}
