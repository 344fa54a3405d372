/*
 * Carries out the SMS-code login for the page behind View2. sendSmsCode stores the server's
 * request_id in requestId, and login will not start without it. login chains RxJava steps: fetch a
 * token, call updatePassword with the code, requestId and action, then fetch another token and log
 * in with the same password. Results come back to the view on the main thread. call() unsubscribes
 * both in-flight requests.
 */
package com.wellara.trivia.login.phone;

import android.text.TextUtils;

import com.wellara.trivia.login.LoginCallback;
import com.wellara.trivia.login.phone.api.PhoneLoginApi;
import com.wellara.trivia.login.phone.api.PhoneLoginApiImpl;
import com.wellara.trivia.login.phone.entity.ShortCodeModel;
import com.wellara.trivia.login.phone.entity.TokenGetEntity;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.user.account.LoginResultModel;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PhoneLoginPresenter implements PhoneLoginContract.Presenter{

    private PhoneLoginContract.View2 view;
    private PhoneLoginApi loginModel = new PhoneLoginApiImpl();
    /**
     * Set only by a successful sendSmsCode reply; login returns silently while it is null or
     * empty.
     */
    private String requestId;
    private Subscription sendCodeSubscription;
    private Subscription loginSubscription;
    /**
     * Starts as "" but setAction may replace it with null when the page has no action argument.
     */
    private String action = "";

    public PhoneLoginPresenter(PhoneLoginContract.View2 view){
        this.view = view;
    }

    @Override
    public void call() {
        if (sendCodeSubscription != null) {
            sendCodeSubscription.unsubscribe();
        }
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
    }

    @Override
    public void sendSmsCode(String region, String phone) {
        // Each call overwrites sendCodeSubscription. Success with isSuccess() records request_id
        // before telling the view; any other outcome goes to showError.
        sendCodeSubscription = loginModel.sendSmsCode(region, phone, new LoginCallback<ShortCodeModel>() {
            @Override
            public void onSuccess(ShortCodeModel response) {
                if (response.isSuccess()) {
                    requestId = response.request_id;
                    view.onCodeSent();
                } else {
                    view.showError(response.error_msg);
                }
            }

            @Override
            public void onFail(String error) {
                view.showError(error);
            }
        });
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void login(final String phone, final String code, final String password) {
        // 校验验证码并设置密码
        // 之后登录
        if (TextUtils.isEmpty(requestId)) return;

        loginSubscription = loginModel
                .getToken()// 先获取签名
                .filter(new Func1<HttpResult<TokenGetEntity>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<TokenGetEntity> tokenGetEntityHttpResult) {
                        // Needs both success and errorCode 0. A failed token reply is reported
                        // through onLoginError and then dropped, so the stream completes with no
                        // further step.
                        boolean result = tokenGetEntityHttpResult.success && tokenGetEntityHttpResult.getErrorCode() == 0;
                        if (!result) {
                            view.onLoginError(tokenGetEntityHttpResult.getErrorMessage());
                        }
                        return result;
                    }
                })
                .flatMap(new Func1<HttpResult<TokenGetEntity>, Observable<HttpResult<BaseModel>>>() {
                    @Override
                    public Observable<HttpResult<BaseModel>> call(HttpResult<TokenGetEntity> result) {
                        // Sends the code, its requestId, the new password and the action. The
                        // country code "86" goes separately from the already-prefixed phone.
                        return loginModel.updatePassword(phone, result.getData().token, code, requestId, password, action, "86");
                    }
                })
                .flatMap(new Func1<HttpResult<BaseModel>, Observable<HttpResult<LoginResultModel>>>() {
                    @Override
                    public Observable<HttpResult<LoginResultModel>> call(HttpResult<BaseModel> response) {
                        // 设置密码后，调用登录接口
                        return requestTokenLogin(phone, "86", password);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<HttpResult<LoginResultModel>>() {
                    @Override
                    public void call(HttpResult<LoginResultModel> response) {
                        // For a non-first login, clearProfile runs before onLoginSuccess; a failed
                        // login reply goes to onLoginError with the server message.
                        if (response.success && response.getData() != null) {
                            // 成功
                            LoginResultModel model = response.getData();
                            if (!model.first_login) {
                                loginModel.clearProfile();
                            }
                            view.onLoginSuccess(model.first_login);
                        } else {
                            view.onLoginError(response.getErrorMessage());
                        }
                    }
                })
                .subscribe(new Action1<HttpResult<LoginResultModel>>() {
                    @Override
                    public void call(HttpResult<LoginResultModel> response) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error thrown by the token, update or login requests ends up here.
                        view.onLoginError(throwable.getMessage());
                    }
                });
    }

    /**
     * Fetches a token of its own instead of reusing the one passed to updatePassword, then calls
     * loginWithPassword. A rejected token reply is reported to the view and filtered out, so the
     * returned Observable emits nothing.
     */
    private Observable<HttpResult<LoginResultModel>> requestTokenLogin(final String phone, final String countryCode, final String password) {
        return loginModel
                .getToken()// 先获取签名
                .filter(new Func1<HttpResult<TokenGetEntity>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<TokenGetEntity> tokenGetEntityHttpResult) {
                        boolean result = tokenGetEntityHttpResult.success && tokenGetEntityHttpResult.getErrorCode() == 0;
                        if (!result) {
                            view.onLoginError(tokenGetEntityHttpResult.getErrorMessage());
                        }
                        return result;
                    }
                })
                .flatMap(new Func1<HttpResult<TokenGetEntity>, Observable<HttpResult<LoginResultModel>>>() {
                    @Override
                    public Observable<HttpResult<LoginResultModel>> call(HttpResult<TokenGetEntity> tokenGetEntityHttpResult) {
                        return loginModel.loginWithPassword(phone, countryCode, tokenGetEntityHttpResult.getData().token, password);
                    }
                });
    }
}
