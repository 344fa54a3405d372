/*
 * Declares the phone-login operations: sending an SMS code with a callback, fetching a token,
 * setting a password, logging in with a password as Rx streams, and a profile sync.
 */
package com.wellara.trivia.login.phone.api;

import com.wellara.trivia.login.LoginCallback;
import com.wellara.trivia.login.phone.entity.ShortCodeModel;
import com.wellara.trivia.login.phone.entity.TokenGetEntity;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.user.account.LoginResultModel;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;
import rx.Subscription;

public interface PhoneLoginApi {

    void clearProfile();

    Subscription sendSmsCode(String dialCode, String phone, final LoginCallback<ShortCodeModel> callback);

    Observable<HttpResult<TokenGetEntity>> getToken();

    /**
     * The password is passed in as typed; the implementation hashes it before sending.
     */
    Observable<HttpResult<BaseModel>> updatePassword(String openId, String token, String code, String requestId, String password, String action, String dialCode);

    Observable<HttpResult<LoginResultModel>> loginWithPassword(String openId, String dialCode, String token, String password);

}
