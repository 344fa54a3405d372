/*
 * Defines the contract between the SMS-code login page and its presenter. The presenter sends
 * codes and runs the login, and it reports back through showError, onCodeSent, onLoginError and
 * onLoginSuccess.
 */
package com.wellara.trivia.login.phone;

import com.wellara.trivia.base.BaseView;
import com.wellara.trivia.base.Callback;

public interface PhoneLoginContract {

    interface View2 extends BaseView<Presenter> {
        void showError(String error);
        /**
         * Called only after the server accepts the code request; the page refuses to submit until
         * this happens.
         */
        void onCodeSent();
        // 登录异常
        void onLoginError(String error);
        // 登录成功
        void onLoginSuccess(boolean isFirstLogin);
    }

    interface Presenter extends Callback{
        // 发送验证码
        void sendSmsCode(String region, String phone);
        /**
         * Stores the ACTION value that login later passes to updatePassword.
         */
        void setAction(String action);
        void login(String phone, String code, String password);
    }
}
