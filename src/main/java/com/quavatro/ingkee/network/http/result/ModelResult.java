/*
 * Typed result that hands its model class straight to BaseResult.
 */
package com.quavatro.ingkee.network.http.result;

/**
 * 结果模板，getModel() 取解析出的模型
 */
public class ModelResult<T> extends BaseResult<T> {

    public ModelResult(Class<T> modelClass) {
        super(modelClass);
    }
}
