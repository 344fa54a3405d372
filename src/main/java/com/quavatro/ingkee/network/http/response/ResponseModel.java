/*
 * Adds no members to BaseResult; the constructor only forwards the model class used for parsing.
 */
package com.quavatro.ingkee.network.http.response;

import com.quavatro.ingkee.network.http.result.BaseResult;

/**
 * 结果模板（成员见 BaseResult）；HttpResult 是它的子类
 */
public class ResponseModel<T> extends BaseResult<T> {

    public ResponseModel(Class<T> modelClass) {
        super(modelClass);
    }
}
