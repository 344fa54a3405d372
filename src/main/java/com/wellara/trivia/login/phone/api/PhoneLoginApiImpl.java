/*
 * Implements phone login on top of PhoneLoginDataManager by adding side effects to each request
 * stream. SMS sending subscribes at once, sends a tracking event and then calls the callback on
 * the main thread. The token, password-update and password-login streams are returned unsubscribed
 * and show a toast on failure. The update stream also drops failed results, and the login stream
 * registers the user with UserManager on success. Passwords are hashed with Md5Util before they
 * reach the data manager.
 */
package com.wellara.trivia.login.phone.api;

import android.text.TextUtils;

import com.wellara.trivia.R;
import com.wellara.trivia.login.LoginCallback;
import com.wellara.trivia.login.phone.entity.ShortCodeModel;
import com.wellara.trivia.login.phone.entity.TokenGetEntity;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.profile.model.api.ProfileRequester;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrLoginAuthPhone;
import com.wellara.trivia.update.util.Md5Util;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.ui.toast.CommonToast;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.json.JsonUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PhoneLoginApiImpl implements PhoneLoginApi {
    @Override
    public Subscription sendSmsCode(String dialCode, String phone, final LoginCallback<ShortCodeModel> callback) {
        // The returned Subscription lets the caller unsubscribe, after which neither tracking nor
        // the callback runs for a late result.
        return PhoneLoginDataManager.getInstance().sendSmsCode(dialCode, phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<ShortCodeModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A stream error skips tracking and reports only the generic network error
                        // string.
                        callback.onFail(ContextUtils.getString(R.string.global_default_network_error));
                    }

                    @Override
                    public void onNext(HttpResult<ShortCodeModel> shortCodeResult) {
                        handleSendSmsResult(shortCodeResult);
                    }

                    // Sends the tracking event first and then calls exactly one callback method,
                    // so the event goes out whatever the outcome.
                    public void handleSendSmsResult(HttpResult<ShortCodeModel> result) {
                        TrackCrLoginAuthPhone trackCrLoginAuthPhone;
                        trackCrLoginAuthPhone = new TrackCrLoginAuthPhone();
                        // A successful result with an entity gives errcode "0". A failed result
                        // with a response body is parsed again as ShortCodeModel so its dm_error
                        // and error_msg can be tracked. A failure with no body leaves the tracker
                        // fields unset.
                        if (null != result) {
                            if (result.isSuccess && result.getResultEntity() != null) {
                                trackCrLoginAuthPhone.errcode = "0";
                            } else if (!TextUtils.isEmpty(result.getResponseBody())) {

                                ShortCodeModel errorData = JsonUtils.fromJson(result.getResponseBody(), ShortCodeModel.class);
                                if (errorData != null) {
                                    trackCrLoginAuthPhone.errcode = errorData.dm_error + "";
                                    trackCrLoginAuthPhone.errmsg = errorData.error_msg;
                                }
                            }
                        } else {
                            // A null result is tracked as errcode "-1" with a fixed message.
                            trackCrLoginAuthPhone.errcode = "-1";
                            trackCrLoginAuthPhone.errmsg = "network error";
                        }

                        Trackers.sendTrackData(trackCrLoginAuthPhone);
                        // Uses the same success test as the tracker, so isSuccess with a null
                        // entity is reported through onFail with the result's error message.
                        if (result != null) {
                            if (result.isSuccess && result.getResultEntity() != null) {
                                callback.onSuccess(result.getResultEntity());
                            } else {
                                callback.onFail(result.getErrorMessage());
                            }
                        } else {
                            callback.onFail(ContextUtils.getString(R.string.global_default_network_error));
                        }

                    }
                });
    }

    @Override
    public void clearProfile() {
        // Only asks ProfileRequester to sync the current user.
        ProfileRequester.getInstance().syncCurrentUser();
    }

    @Override
    public Observable<HttpResult<TokenGetEntity>> getToken() {
        // doOnNext only observes, so every result, failed or not, still reaches the subscriber,
        // which must check success itself.
        return PhoneLoginDataManager.getInstance().getToken().doOnNext(new Action1<HttpResult<TokenGetEntity>>() {
            @Override
            public void call(HttpResult<TokenGetEntity> tokenResult) {
                handleTokenResult(tokenResult);
            }

            public void handleTokenResult(HttpResult<TokenGetEntity> result) {
                // Success needs both isSuccess and an error code of 0; for example, isSuccess true
                // with code 1 still shows the toast.
                boolean isRequestSuccess = result.isSuccess && result.getErrorCode() == 0;
                if (!isRequestSuccess) {
                    ToastHelper.showText(result.getErrorMessage());
                }

            }
        });
    }

    @Override
    public Observable<HttpResult<BaseModel>> updatePassword(String openId, String token, String code, String requestId, String password, String action, String dialCode) {
        return PhoneLoginDataManager.getInstance().updatePassword(openId, token, code, requestId, Md5Util.hashString(password), action, dialCode)
                .filter(new Func1<HttpResult<BaseModel>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<BaseModel> result) {
                        return handleUpdatePasswordResult(result);

                    }

                    public Boolean handleUpdatePasswordResult(HttpResult<BaseModel> result) {
                        boolean isRequestSuccess = result.isSuccess && result.getErrorCode() == 0;
                        if (!isRequestSuccess) {
                            CommonToast.show(result.getErrorMessage());
                        }
                        return isRequestSuccess;

                    }
                });
    }

    @Override
    public Observable<HttpResult<LoginResultModel>> loginWithPassword(String openId, String dialCode, String token, String password) {
        return PhoneLoginDataManager.getInstance()
                .loginWithPassword(openId, dialCode, token, Md5Util.hashString(password)).doOnNext(new Action1<HttpResult<LoginResultModel>>() {
                    @Override
                    public void call(HttpResult<LoginResultModel> loginResult) {
                        handleLoginResult(loginResult);
                    }

                    public void handleLoginResult(HttpResult<LoginResultModel> loginResult) {
                        // Unlike the token check, login success also needs a non-null
                        // LoginResultModel, because that model is handed to UserManager.
                        boolean isRequestSuccess = loginResult.isSuccess && loginResult.getErrorCode() == 0 && loginResult.getResultEntity() != null;
                        if (!isRequestSuccess) {
                            CommonToast.show(loginResult.getErrorMessage());
                        } else {
                            // The login happens before the subscriber sees the result, and the
                            // result is passed on whether or not it succeeded.
                            UserManager.getInstance().login(loginResult.getResultEntity());
                        }

                    }
                });
    }

}
