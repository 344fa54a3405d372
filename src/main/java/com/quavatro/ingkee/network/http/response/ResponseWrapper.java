/*
 * Adds no members to BaseResult; the constructor only forwards the model class used for parsing.
 */
package com.quavatro.ingkee.network.http.response;

import com.quavatro.ingkee.network.http.result.BaseResult;

/**
 * 结果模板（成员见 BaseResult）；model.HttpRequest 是它的子类
 */
public class ResponseWrapper<T> extends BaseResult<T> {

    public ResponseWrapper(Class<T> modelClass) {
        super(modelClass);
    }
}
