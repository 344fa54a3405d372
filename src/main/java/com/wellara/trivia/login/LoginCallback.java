/*
 * Generic result callback: a typed entity on success, a message string on failure.
 */
package com.wellara.trivia.login;

/**
 * 登录结果回调
 */
public interface LoginCallback<T> {
    void onSuccess(T entity);  // 成功
    void onFail(String message);  // 失败
}
