/*
 * Shows the password login page for a number that already has a password. The login button fetches
 * a token, then calls loginWithPassword with the "86"-prefixed phone, the country code "86", the
 * token and the typed password. The result is handled on the main thread. A success opens the
 * profile or main page, depending on first_login, and finishes the activity. "Forget password"
 * opens the SMS-code page with ACTION_FIND. Each request's Subscription is kept in a
 * CompositeSubscription that onDestroy clears.
 */
package com.wellara.trivia.login.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.login.LoginNavigator;
import com.wellara.trivia.login.phone.api.PhoneLoginApiImpl;
import com.wellara.trivia.login.phone.entity.TokenGetEntity;
import com.wellara.trivia.login.ui.InkeEditText;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.profile.UserProfileActivity;
import com.wellara.trivia.profile.model.api.ProfileRequester;
import com.wellara.trivia.user.account.LoginResultModel;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.ui.toast.CommonToast;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 密码输入页面
 */
public class PhonePwLoginFragment extends Fragment implements View.OnClickListener {
    private InkeEditText passwordInput;
    private String phone;
    /**
     * Declared as the concrete PhoneLoginApiImpl, not the PhoneLoginApi interface used by
     * PhoneLoginPresenter.
     */
    private PhoneLoginApiImpl loginModel = new PhoneLoginApiImpl();
    /**
     * 订阅，rxjava
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The "PHONE" key must match the one read in onViewCreated.
     */
    public static PhonePwLoginFragment newInstance(String phone) {
        PhonePwLoginFragment instance = new PhonePwLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PHONE", phone);
        instance.setArguments(bundle);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_pw_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the arguments set by newInstance exist; creating the fragment another way would
        // make getArguments() return null here.
        phone = getArguments().getString("PHONE");
        TextView phoneText = ((TextView) view.findViewById(R.id.phone));
        // The password field uses the et_sms_code id in this layout.
        passwordInput = (InkeEditText) view.findViewById(R.id.et_sms_code);
        phoneText.setText(String.format(ContextUtils.getString(R.string.input_account_pw), phone));
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(ContextUtils.getString(R.string.phone_num_login));
        view.findViewById(R.id.btn_page_back).setOnClickListener(this);
        view.findViewById(R.id.forget_pw).setOnClickListener(this);
        view.findViewById(R.id.btn_process).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_page_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.forget_pw:
                // Opens the SMS-code page in ACTION_FIND mode for the same number, where a new
                // password is set and used to log in.
                LoginNavigator.startPhoneLogin(getContext(), phone, PhoneLoginActivity.ACTION_FIND);
                break;
            case R.id.btn_process:
                // Only emptiness is checked here, unlike the trim, length and pattern checks on
                // the SMS-code page; the untrimmed text is sent.
                if (!TextUtils.isEmpty(passwordInput.getText())) {
                    // 登录读token
                    Subscription subscription = loginModel
                            .getToken()
                            .filter(new Func1<HttpResult<TokenGetEntity>, Boolean>() {
                                @Override
                                public Boolean call(HttpResult<TokenGetEntity> tokenGetEntityHttpResult) {
                                    // A token response that failed or has a non-zero error code is
                                    // dropped (PhoneLoginApiImpl.getToken has already toasted its
                                    // message), so no login is sent.
                                    return tokenGetEntityHttpResult.success && tokenGetEntityHttpResult.getErrorCode() == 0;
                                }
                            })
                            .flatMap(new Func1<HttpResult<TokenGetEntity>, Observable<HttpResult<LoginResultModel>>>() {
                                @Override
                                public Observable<HttpResult<LoginResultModel>> call(HttpResult<TokenGetEntity> tokenGetEntityHttpResult) {
                                    // The password is read from the field when the token arrives,
                                    // not when the button was tapped.
                                    return loginModel.loginWithPassword("86" + phone, "86", tokenGetEntityHttpResult.getData().token, passwordInput.getText().toString());

                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(new Action1<HttpResult<LoginResultModel>>() {
                                @Override
                                public void call(HttpResult<LoginResultModel> loginResultModelHttpResult) {
                                    // Success also needs errorCode 0. After that, first_login
                                    // picks the next screen: registration events and
                                    // UserProfileActivity for a new account, or a profile sync and
                                    // MainPageActivity otherwise.
                                    if (loginResultModelHttpResult.success && loginResultModelHttpResult.getErrorCode() == 0) {
                                        if (loginResultModelHttpResult.getData().first_login) {
                                            TalkingDataAppCpa.onRegister(String.valueOf(UserManager.getInstance().getUid()));
                                            TCAgent.onRegister(String.valueOf(UserManager.getInstance().getUid()), TDAccount.AccountType.REGISTERED, "");
                                            Intent intent = new Intent(getContext(), UserProfileActivity.class);
                                            getContext().startActivity(intent);
                                        } else {
                                            ProfileRequester.getInstance().syncCurrentUser();
                                            Intent intent = new Intent(getContext(), MainPageActivity.class);
                                            getContext().startActivity(intent);
                                        }
                                        TalkingDataAppCpa.onLogin(String.valueOf(UserManager.getInstance().getUid()));
                                        TCAgent.onLogin(String.valueOf(UserManager.getInstance().getUid()), TDAccount.AccountType.REGISTERED, "");
                                        // Finishing the host activity keeps Back from returning to
                                        // this page after login.
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    } else {
                                        // A server-side login failure, such as a wrong password,
                                        // shows the server's message and leaves the page open for
                                        // another try.
                                        ToastHelper.showText(loginResultModelHttpResult.getErrorMessage());
                                    }
                                }
                            })
                            .subscribe(new Action1<HttpResult<LoginResultModel>>() {
                                @Override
                                public void call(HttpResult<LoginResultModel> loginResultModelHttpResult) {
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Errors with an empty or null message are swallowed without
                                    // any toast.
                                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                                        ToastHelper.showText(throwable.getMessage());
                                    }
                                }
                            });

                    // Registered so onDestroy can cancel a request that is still pending when the
                    // page is destroyed.
                    subscriptions.add(subscription);
                } else {
                    CommonToast.show(ContextUtils.getString(R.string.pw_not_null));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }
}
