/*
 * Static shortcuts that send HTTP requests through the HttpClient instance obtained with the
 * application context, passing the parameter entity, the type argument and the source byte through
 * unchanged. requestObservable and requestModel pass no subscriber, requestWithCallback passes the
 * caller's subscriber, and requestAsync goes through the client's requestAsync instead of request.
 */
package com.wellara.trivia.network;

import android.support.annotation.NonNull;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.http.HttpClient;
import com.quavatro.ingkee.network.http.ResponseSubscriber;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.result.BaseResult;

import rx.Observable;

public class RequestHelper {


    public static <T> Observable<T> requestObservable(@NonNull IParamEntity entity, @NonNull T type, byte source) {
        return HttpClient.getInstance(ContextUtils.getContext()).request(entity, type, null, source);
    }

    public static <T> Observable<T> requestWithCallback(@NonNull IParamEntity entity, @NonNull T type, ResponseSubscriber<T> responseSubscriber, byte source) {
        return HttpClient.getInstance(ContextUtils.getContext()).request(entity, type, responseSubscriber, source);
    }

    /**
     * Makes the same call as requestObservable, but the bound limits the type to BaseResult
     * subclasses.
     */
    public static <T extends BaseResult> Observable<T> requestModel(@NonNull IParamEntity entity, @NonNull T type, byte source) {
        return HttpClient.getInstance(ContextUtils.getContext()).request(entity, type, null, source);
    }
    public static <T> Observable<T> requestAsync(@NonNull IParamEntity entity, @NonNull T type, ResponseSubscriber<T> responseSubscriber, byte source) {
        return HttpClient.getInstance(ContextUtils.getContext()).requestAsync(entity, type, responseSubscriber, source);
    }
}
