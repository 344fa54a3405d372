package com.quavatro.ingkee.network.http;

/**
 * 请求回调（同 ResponseSubscriber）
 */
public abstract class HttpCallback<T> extends ResponseSubscriber<T> {
}
