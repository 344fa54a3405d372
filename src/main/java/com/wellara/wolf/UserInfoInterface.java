/*
 * Declares user-related services: registering objects for user-info changes, fetching user info
 * and balance, the token and scaled image URLs, pay-event callback registration, wxShare and
 * makePay. Asynchronous results are reported through GenericsResponseListener as onStart,
 * onSuccess with a string result, or onFail with a code and message.
 */
package com.wellara.wolf;

import android.app.Activity;

public interface UserInfoInterface {

    /**
     * 注册用户信息改变
     */
    void register(final Object object);

    void unregister(final Object object);

    /**
     * 获取用户信息
     */
    void getUserInfo(int userId, GenericsResponseListener listener);

    void coinChanged();

    /**
     * 获取图片地址
     */
    String getScaleImageUrl(String url, int width, int height);

    String getToken();

    /**
     * 获取余额
     */
    String getCoin(final GenericsResponseListener listener);

    void registerPayEventCallback(GenericsResponseListener listener);

    void unRegisterPayEventCallback();

    void wxShare(Activity activity, String url);

    void makePay(Activity activity);

    public interface GenericsResponseListener<T> {
        void onStart();

        void onSuccess(String result);

        void onFail(int code, String failedMsg);


    }

}
