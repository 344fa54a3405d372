/*
 * Lets game code reach the app's account features through UserInfoInterface. It shares a link
 * through WeChat, fetches the coin balance and a user profile in the background, reads the network
 * token, opens the charge screen and sizes image URLs. getCoin and getUserInfo work the same way:
 * they call onStart on the listener, run the request with results observed on the Android main
 * thread, and call onSuccess when the error code is zero and onFail otherwise. The constructor
 * registers the instance with the default EventBus, so onEventMainThread can pass each OrderParams
 * event to the callback last set through registerPayEventCallback.
 */
package com.wellara.trivia.game.bridge2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.wellara.trivia.mainpage.MainPageNetManager;
import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.pay.ChargeActivity;
import com.wellara.trivia.pay.order.OrderParams;
import com.wellara.trivia.profile.entity.UserProfileModel;
import com.wellara.trivia.profile.model.api.ProfileApiRequests;
import com.wellara.trivia.share.util.WeChatShareHelper;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.ImageUrlUtils;
import com.wellara.wolf.UserInfoInterface;
import com.quavatro.ingkee.network.http.response.HttpResult;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UserInfoBridge implements UserInfoInterface {

    /**
     * Holds at most one pay listener. A new registration replaces the old one, and while it is
     * null, OrderParams events are ignored.
     */
    public UserInfoInterface.GenericsResponseListener payCallback = null;

    public UserInfoBridge() {

        // Without this registration, onEventMainThread never receives the OrderParams events
        // posted on the default bus.
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing; the given object is neither stored nor registered anywhere.
     */
    @Override
    public void register(Object object) {

    }

    @Override
    public void unregister(Object object) {

    }

    @Override
    public void wxShare(Activity activity, String content) {

        // A null activity or empty content returns quietly, with no share and no error.
        if (activity == null || TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // Expects a JSON object; optString gives an empty string for any missing key.
            JSONObject object = new JSONObject(content);
            // The JSON key "type" is passed on as the share channel without checking it.
            String chanel = object.optString("type");
            String title = object.optString("title");
            String desc = object.optString("content");
            String url = object.optString("url");
            String icon = object.optString("icon");
            // Title, content and url are required, but icon may be empty and is still passed on.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(url)) {

                return;
            }
            WeChatShareHelper helper = new WeChatShareHelper(activity);
            helper.shareLink(chanel, title, desc, url, icon);
        } catch (Exception e) {
            // Malformed JSON lands here and is only printed, so the caller learns nothing.
            e.printStackTrace();
        }
    }

    /**
     * 获取余额
     */
    @Override
    public String getCoin(final UserInfoInterface.GenericsResponseListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        // Looks up the balance for the current user's uid; observeOn makes every listener callback
        // run on the main thread.
        MainPageNetManager.getBalance(UserManager.getInstance().getUid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (listener != null) {
                            // A transport error reports code -1 with the exception message.
                            listener.onFail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber hands over an Object, and this cast assumes the
                        // stream emits HttpResult<BalanceModel>.
                        handleBalanceResponse((HttpResult<BalanceModel>) o);
                    }

                    private void handleBalanceResponse(HttpResult<BalanceModel> httpResult) {

                        // Error code 0 means success: for example, code 0 sends the BalanceModel
                        // from getResponseData to onSuccess.
                        if(httpResult != null && httpResult.getErrorCode() == 0) {
                            if (listener != null) {

                                listener.onSuccess(httpResult.getResponseData());
                            }
                        } else if (listener != null) {

                            // A null result gives onFail(-1, null); a result with code 500 gives
                            // onFail(500, the server's message).
                            listener.onFail(httpResult != null ? httpResult.getErrorCode() : -1,
                                    httpResult != null ? httpResult.getErrorMessage() : null);
                        }

                    }
                });
        // Returns null at once; the balance reaches the caller only through the listener.
        return null;
    }

    /**
     * 获取token
     */
    @Override
    public String getToken() {
        return NetworkConfig.getInstance().getToken();
    }

    /**
     * 去充值
     */
    @Override
    public void makePay(Activity activity) {

        if (activity != null) {
            // Starts ChargeActivity without waiting for a result; a completed payment is reported
            // through the OrderParams event.
            activity.startActivity(new Intent(activity, ChargeActivity.class));
        }
    }

    @Override
    public void registerPayEventCallback(GenericsResponseListener callback) {
        payCallback = callback;
    }

    @Override
    public void unRegisterPayEventCallback() {

        payCallback = null;
    }

    /**
     * 获取个人信息
     */
    @Override
    public void getUserInfo(int uid, final UserInfoInterface.GenericsResponseListener listener) {

        if (listener != null) {

            listener.onStart();
        }
        ProfileApiRequests.fetchProfile(uid).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (listener != null) {
                            listener.onFail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Object o) {

                        // Same cast assumption as getCoin: the stream must emit
                        // HttpResult<UserProfileModel>.
                        handleProfileResponse((HttpResult<UserProfileModel>) o);
                    }

                    private void handleProfileResponse(HttpResult<UserProfileModel> httpResult) {

                        if(httpResult != null && httpResult.getErrorCode() == 0) {

                            if (listener != null) {

                                listener.onSuccess(httpResult.getResponseData());
                            }
                        } else if (listener != null) {

                            listener.onFail(httpResult != null ? httpResult.getErrorCode() : -1,
                                    httpResult != null ? httpResult.getErrorMessage() : null);
                        }
                    }
                });
    }

    @Override
    public String getScaleImageUrl(String url, int dpx, int dpy) {

        // Passes url and both sizes unchanged to ImageUrlUtils.
        return ImageUrlUtils.sizedImageUrl(url, dpx, dpy);
    }

    @Override
    public void coinChanged() {

    }

    /**
     * EventBus calls this on the main thread for each OrderParams; the payload is dropped and the
     * callback gets an empty string.
     */
    public void onEventMainThread(OrderParams params) {

        if (params != null && payCallback != null) {

            payCallback.onSuccess("");
        }
    }
}
