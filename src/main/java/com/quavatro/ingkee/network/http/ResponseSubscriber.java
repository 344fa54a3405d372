package com.quavatro.ingkee.network.http;

import rx.Subscriber;

/**
 * 随请求一起交给 HttpClient 的回调：请求执行时收到同样的结果和错误，不会让请求多发一次
 */
public abstract class ResponseSubscriber<T> extends Subscriber<T> {
}
