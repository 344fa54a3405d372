/*
 * Shows the phone-number entry screen and decides which login page comes next. The next button
 * sends "86" plus the typed number to PhoneLoginDataManager.checkPassword. A usable reply opens
 * the password page when has_password is true, and the SMS-code page otherwise. Each request's
 * Subscription goes into a CompositeSubscription that onDestroy clears, so replies after teardown
 * are dropped. The back button only acts inside a LoginActivity: it removes this fragment when
 * WeChatLogin reports isWxInstalled, and otherwise finishes the activity.
 */
package com.wellara.trivia.login.phone;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.login.LoginNavigator;
import com.wellara.trivia.login.phone.entity.UserCheckPasswordEntity;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.login.weixin.WeChatLogin;
import com.wellara.trivia.util.KeyboardUtils;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.android.ViewClickUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PhoneInputFragment extends Fragment{
    private EditText phoneInput;
    /**
     * 订阅，rxjava
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static PhoneInputFragment newInstance() {
        return new PhoneInputFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_input_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phoneInput = (EditText) view.findViewById(R.id.et_phone_num);
        // Shows the keyboard as soon as the view exists, so the user can type the number straight
        // away.
        KeyboardUtils.showKeyboard(getContext(),phoneInput);

        ((TextView)view.findViewById(R.id.tv_page_title)).setText(ContextUtils.getString(R.string.phone_num_login));

        view.findViewById(R.id.btn_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the page goes away, whichever branch below runs.
                KeyboardUtils.hideKeyboardForView(phoneInput,getContext());

                Activity activity = getActivity();

                // The instanceof test also rules out null, so outside a LoginActivity the back
                // button does nothing.
                if (activity != null && activity instanceof LoginActivity) {
                    // With WeChatLogin available, only this fragment is removed and the activity
                    // stays on screen; otherwise the whole activity finishes.
                    if (WeChatLogin.getInstance(activity).isWxInstalled()) {
                        ((LoginActivity) activity).removeSelf(PhoneInputFragment.this);
                    } else {
                        activity.finish();
                    }
                }
            }
        });

        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the click when ViewClickUtils.isClickAllowed rejects it for this view.
                if (!ViewClickUtils.isClickAllowed(v)) {
                    return;
                }
                // 先查询是否已设置密码，再进入对应页面
                if (!TextUtils.isEmpty(phoneInput.getText()) ) {
                    if (getActivity()!=null){
                        // Only an empty field is rejected before the request; the number's format
                        // is not checked here. The same "86" prefix is added that the later login
                        // pages use.
                        Subscription subscription = PhoneLoginDataManager.getInstance()
                                .checkPassword("86" + phoneInput.getText().toString())
                                .filter(new Func1<HttpResult<UserCheckPasswordEntity>, Boolean>() {
                                    @Override
                                    public Boolean call(HttpResult<UserCheckPasswordEntity> userCheckPasswordEntityHttpResult) {
                                        // A null result, an unsuccessful result or a result
                                        // without data is dropped here, so no page opens and no
                                        // toast appears; only a thrown error reaches the toast
                                        // below.
                                        return userCheckPasswordEntityHttpResult !=null && userCheckPasswordEntityHttpResult.success && userCheckPasswordEntityHttpResult.getData() !=null;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Action1<HttpResult<UserCheckPasswordEntity>>() {
                                    @Override
                                    public void call(HttpResult<UserCheckPasswordEntity> userCheckPasswordEntityHttpResult) {
                                        // has_password picks the page. When it is false,
                                        // is_registed true passes ACTION_REGISTER and false passes
                                        // ACTION_FIND to the SMS-code page, which forwards it to
                                        // the presenter.
                                        if (userCheckPasswordEntityHttpResult.getData().has_password) {
                                            // 已经有密码，进入密码登录
                                            LoginNavigator.startPhonePwLogin(getContext(),phoneInput.getText().toString());
                                        } else {
                                            // 没有密码
                                            LoginNavigator.startPhoneLogin(getContext(), phoneInput.getText().toString(),userCheckPasswordEntityHttpResult.getData().is_registed ? PhoneLoginActivity.ACTION_REGISTER : PhoneLoginActivity.ACTION_FIND);
                                        }
                                    }
                                }).subscribe(new Action1<HttpResult<UserCheckPasswordEntity>>() {
                                    @Override
                                    public void call(HttpResult<UserCheckPasswordEntity> userCheckPasswordEntityHttpResult) {
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Any error on the stream, including one from the
                                        // navigation calls in doOnNext, shows the generic network
                                        // error toast.
                                        ToastHelper.showText(ContextUtils.getString(R.string.global_default_network_error));
                                    }
                                });
                        // Registered so that onDestroy can unsubscribe it; a reply arriving later
                        // would otherwise use getContext() after the fragment is gone.
                        subscriptions.add(subscription);
                    }
                } else {
                    // An empty field gets the phone_not_legal toast and no request is sent.
                    ToastHelper.showText(ContextUtils.getString(R.string.phone_not_legal));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() unsubscribes every stored request but leaves the composite usable, unlike
        // unsubscribe().
        subscriptions.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
