/*
 * Exposes native helpers to React Native JavaScript under the name returned by getName. The
 * helpers build share and invite-code URLs from a service lookup plus common query parameters,
 * read the current user's nickname, session and sized portrait, close the hosting activity, log,
 * show toasts and relay HTTP requests. URL results come back through a Promise. Everything else
 * answers through a Callback whose first argument is a status code: 0 means success, and -1 means
 * the value is missing or the request failed. The methods keep no state between calls and read
 * singletons such as ServiceInfoManager, CommonParams and UserManager each time.
 */
package com.wellara.trivia.react.transform;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.wellara.trivia.react.ReactBundles;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.ImageUrlUtils;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.util.Map;

public class IKCRBridgeModule extends ReactContextBaseJavaModule {
    /**
     * JavaScript finds this module by this registration name, so renaming it breaks every JS
     * caller.
     */
    private final static String MODULE = "IKCRBridgeModule";

    public IKCRBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE;
    }

    /**
     * Resolves with a map holding one key, url, built as the MEDUSA_SHARE service address, then
     * "?", then the common query string. For example, address X and params a=1&b=2 give X?a=1&b=2.
     * It rejects with code "-1" when either part is empty, so it never returns an address without
     * parameters.
     */
    @ReactMethod
    public void getShareUrl(final Promise promise) {
        try {
            String serviceUrl = ServiceInfoManager.getInstance().getUrl("MEDUSA_SHARE");
            String params = com.wellara.trivia.network.params.CommonParams.getInstance().toQueryString();
            if (TextUtils.isEmpty(serviceUrl) || TextUtils.isEmpty(params)) {
                promise.reject("-1", "获取服务器地址失败");
                return;
            }
            // A "?" is always inserted, so this expects the service address to carry no query part
            // of its own.
            serviceUrl = serviceUrl.concat("?").concat(params);
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("url", serviceUrl);
            promise.resolve(writableMap);
        } catch (IllegalViewOperationException e) {
            promise.reject("-1", e.getMessage());
        }
    }

    /**
     * Same steps as getShareUrl, except the service address comes from the QUERY_INVITE_CODE
     * entry.
     */
    @ReactMethod
    public void getInviteCodeUrl(final Promise promise) {
        try {
            String serviceUrl = ServiceInfoManager.getInstance().getUrl("QUERY_INVITE_CODE");
            String params = com.wellara.trivia.network.params.CommonParams.getInstance().toQueryString();
            if (TextUtils.isEmpty(serviceUrl) || TextUtils.isEmpty(params)) {
                promise.reject("-1", "获取服务器地址失败");
                return;
            }
            serviceUrl = serviceUrl.concat("?").concat(params);
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("url", serviceUrl);
            promise.resolve(writableMap);
        } catch (IllegalViewOperationException e) {
            promise.reject("-1", e.getMessage());
        }
    }
    /**
     * 错误码-1  null ，
     * 错误码0 nick
     * @param callback
     */
    @ReactMethod
    public void getNickName(Callback callback) {
        // The user object is fetched a second time for the nick field, which is passed on as is.
        // Status -1 with null only means no current user object exists.
        if (UserManager.getInstance().getCurrentUser() != null) {
            callback.invoke(0, UserManager.getInstance().getCurrentUser().nick);
        } else {
            callback.invoke(-1, null);
        }
    }


    /**
     * 错误码-1  null ，
     * 错误码0  session
     * @param callback
     */

    @ReactMethod
    public void getSession(Callback callback) {
        // The session is given out only when isLoggedIn is true, not merely when a user object
        // exists as in getNickName.
        if (UserManager.getInstance().isLoggedIn()) {
            String token = UserManager.getInstance().getSession();
            callback.invoke(0, token);
        } else {
            callback.invoke(-1, null);
        }
    }

    /**
     * width ，height 大小
     * 错误码-1  null ，
     * 错误码0  头像
     * @param callback
     */
    @ReactMethod
    public void getPortraitWithWidth(int width, int height, Callback callback) {
        // Starting from an empty string lets a missing user and a user without a portrait both
        // fall into the same -1 branch below.
        String portrait = "";
        if (UserManager.getInstance().getCurrentUser() != null) {
            portrait = UserManager.getInstance().getCurrentUser().portrait;
        }
        if (TextUtils.isEmpty(portrait)) {
            callback.invoke(-1, null);
            return;
        }

        // Asks ImageUrlUtils for a version of the portrait URL at the requested width and height.
        // An empty result is reported as -1 instead of falling back to the unsized URL.
        String newUrl = ImageUrlUtils.sizedImageUrl(portrait, width, height);
        if (TextUtils.isEmpty(newUrl)) {
            callback.invoke(-1, null);
        } else {
            callback.invoke(0, newUrl);
        }

    }


    /**
     * 关闭当前页面
     */
    @ReactMethod
    public void dismiss() {
        // Finishes whichever activity currently hosts the React view, and does nothing when there
        // is none.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * logI, log and logE all write with the "react" tag and differ only in level: info, debug and
     * error.
     */
    @ReactMethod
    public void logI(String msg) {
        LogUtils.info(false, "react", new Object[]{msg});
    }


    @ReactMethod
    public void log(String msg) {
        LogUtils.debug(false, "react", new Object[]{msg});
    }


    @ReactMethod
    public void logE(String msg) {
        LogUtils.error(false, "react", new Object[]{msg});
    }

    /**
     * 显示一个消息框
     *
     * @param text
     */

    @ReactMethod
    public void showTextToWindow(String text) {
        ToastHelper.showText(text);
    }


    /**
     * get请求
     *
     * @param url
     * @param map
     * @param callback
     */
    @ReactMethod
    public void http_get(String url, ReadableMap map, final Callback callback) {

        // On an empty url or a null map the method returns without invoking the callback, so the
        // JavaScript caller gets no answer at all.
        if (TextUtils.isEmpty(url) || map == null)
            return;

        // The JS object is converted into a plain Java map, which is what ReactHttpClient.request
        // takes.
        Map<String, Object> maps = ReactBundles.toMap(map);

        // The outcome arrives later through ResponseCallback, and each of its two paths answers
        // the JS callback.
        com.wellara.trivia.network.react.ReactHttpClient.getInstance().request(url, maps, new com.wellara.trivia.network.react.callback.ResponseCallback() {
            @Override
            public void onError(Exception e) {
                // Failures reported through onError reach JavaScript as -1 with an empty string,
                // whereas http_post passes null in the same case.
                callback.invoke(-1, "");
            }

            @Override
            public void onResult(int code, String msg, WritableMap data) {

                try {
                    // Only code 0 forwards the response data. Any other code is passed through
                    // with null data, and msg is never forwarded, so JavaScript sees the code but
                    // no body or message.
                    switch (code) {
                        case 0:
                            callback.invoke(code, data);
                            break;
                        default:
                            callback.invoke(code, null);
                            break;
                    }
                } catch (Exception e) {
                    // Exceptions thrown by callback.invoke are printed here, so they do not
                    // propagate back into ReactHttpClient.
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * post请求
     * @param url
     * @param map
     * @param callback
     */
    @ReactMethod
    public void http_post(String url, ReadableMap map, final Callback callback) {

        // Follows the same flow as http_get and hands the map to the same ReactHttpClient.request
        // call. The only difference is that onError answers -1 with null. Invalid input again
        // returns without any callback.
        if (TextUtils.isEmpty(url) || map == null)
            return;

        Map<String, Object> maps = ReactBundles.toMap(map);

        com.wellara.trivia.network.react.ReactHttpClient.getInstance().request(url, maps, new com.wellara.trivia.network.react.callback.ResponseCallback() {
            @Override
            public void onError(Exception e) {
                callback.invoke(-1, null);
            }

            @Override
            public void onResult(int code, String msg, WritableMap data) {
                try {
                    switch (code) {
                        case 0:
                            callback.invoke(code, data);
                            break;
                        default:
                            callback.invoke(code, null);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }





}
