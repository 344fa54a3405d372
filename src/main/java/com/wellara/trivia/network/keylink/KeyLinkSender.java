/*
 * Thin entry point for key-path requests: send hands its entity, response type, callback and
 * source byte to RequestHelper.requestAsync unchanged and returns nothing.
 */
package com.wellara.trivia.network.keylink;

import android.support.annotation.NonNull;

import com.wellara.trivia.network.RequestHelper;
import com.quavatro.ingkee.network.http.ResponseSubscriber;
import com.quavatro.ingkee.network.http.param.IParamEntity;

/**
 * 关键业务路径发送：请求立即发出，不等订阅，结果只交给 callback。
 * 地址由参数类的 URL builder 决定，它先查 KeyLinkManager 轮询到的 newserver。
 */
public class KeyLinkSender {

    public <T> void send(@NonNull IParamEntity entity, @NonNull T type, ResponseSubscriber<T> callback, byte source) {
        RequestHelper.requestAsync(entity, type, callback, source);
    }
}
