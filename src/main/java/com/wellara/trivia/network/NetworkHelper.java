/*
 * Single pass-through to RequestHelper.requestWithCallback with the same arguments. type is a
 * value of the expected response type, and source is passed on unchanged.
 */
package com.wellara.trivia.network;

import android.support.annotation.NonNull;

import com.quavatro.ingkee.network.http.ResponseSubscriber;
import com.quavatro.ingkee.network.http.param.IParamEntity;

import rx.Observable;

/**
 * 业务请求入口：同 RequestHelper.requestWithCallback，请求在订阅时发出
 */
public class NetworkHelper {

    public static <T> Observable<T> request(@NonNull IParamEntity entity, @NonNull T type, ResponseSubscriber<T> callback, byte source) {
        return RequestHelper.requestWithCallback(entity, type, callback, source);
    }
}
