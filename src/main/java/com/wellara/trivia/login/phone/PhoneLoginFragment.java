/*
 * Runs the SMS-code page that sets a password and logs in. onViewCreated reads the phone and
 * action arguments, passes the action to the presenter, sets up the views and sends the first code
 * at once. codeSent gates submission: sendSmsCode clears it, the presenter's onCodeSent sets it,
 * and showError clears it again. submitLogin checks the inputs before calling presenter.login, and
 * onLoginSuccess opens the next screen and finishes the activity. onDestroy calls presenter.call()
 * to cancel outstanding requests.
 */
package com.wellara.trivia.login.phone;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.login.ui.InkeCountDownTextView;
import com.wellara.trivia.login.ui.InkeEditText;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.network.Network;
import com.wellara.trivia.profile.UserProfileActivity;
import com.wellara.trivia.profile.model.api.ProfileRequester;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.KeyboardUtils;
import com.wellara.trivia.util.toast.ToastHelper;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;
import com.quavatro.ingkee.base.ui.toast.CommonToast;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码输入页面
 */
public class PhoneLoginFragment extends Fragment implements View.OnClickListener,PhoneLoginContract.View2{

    /**
     * Argument keys; the action uses PhoneLoginActivity.ACTION instead of a key of its own.
     */
    private static String showBackKey = "KEY_SHOW_BACK";
    private static String phoneKey = "KEY_PHONE";

    private InkeCountDownTextView countDownButton;
    private String phone;
    private String action;
    private Button loginButton;
    private InkeEditText smsCodeInput;
    private InkeEditText passwordInput;
    /**
     * Built in the field initializer so it exists before onViewCreated uses it; setPresenter can
     * replace it.
     */
    private PhoneLoginContract.Presenter presenter = new PhoneLoginPresenter(this);
    /**
     * True only between a server-confirmed send and the next send attempt or error.
     */
    private boolean codeSent = false;

    @Override
    public void setPresenter(PhoneLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public static PhoneLoginFragment newInstance(boolean showBackButton,String phone,String action){
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(showBackKey,showBackButton);
        bundle.putString(phoneKey,phone);
        bundle.putString(PhoneLoginActivity.ACTION,action);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Picks fragment_in when the fragment enters and fragment_out when it leaves, whatever
        // transition or nextAnim is passed.
        return enter
                ? AnimationUtils.loadAnimation(getContext(),R.anim.fragment_in)
                : AnimationUtils.loadAnimation(getContext(),R.anim.fragment_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_login,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton backButton = ((ImageButton)view.findViewById(R.id.btn_page_back));
        Bundle bundle = getArguments();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The back button is hidden only when the argument is explicitly false; a missing key
        // defaults to true and keeps it visible.
        if (bundle !=null && !bundle.getBoolean(showBackKey,true)) {
            backButton.setVisibility(View.INVISIBLE);
        }

        if (bundle != null) {
            phone = bundle.getString(phoneKey);
            action = bundle.getString(PhoneLoginActivity.ACTION);
        }
        // Called even without arguments, in which case the presenter's action becomes null.
        presenter.setAction(action);
        ((TextView)view.findViewById(R.id.tv_page_title)).setText(phone);

        view.findViewById(R.id.btn_page_right).setVisibility(View.GONE);

        ((TextView)view.findViewById(R.id.phone)).setText(String.format(ContextUtils.getString(R.string.input_phone_code),phone));
        smsCodeInput = (InkeEditText) view.findViewById(R.id.et_sms_code);
        passwordInput = (InkeEditText) view.findViewById(R.id.et_pw);
        smsCodeInput.addTextChangedListener(textWatcher);
        // Caps the typed code at 6 characters.
        smsCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        countDownButton = (InkeCountDownTextView) view.findViewById(R.id.btn_sms_code);
        countDownButton.setBackgroundResource(R.drawable.bg_btn_sms_code);
        // Starts disabled because sendSmsCode at the end of this method starts the countdown; it
        // is enabled again on offline or error paths.
        countDownButton.setEnabled(false);
        countDownButton.setOnClickListener(this);
        // Sets the countdown length to 60; the unit depends on InkeCountDownTextView.
        countDownButton.setTime(60);

        loginButton = (Button) view.findViewById(R.id.btn_process);
        loginButton.setText(getResources().getString(R.string.login_login));

        loginButton.setOnClickListener(this);
        TextView serviceText = (TextView) view.findViewById(R.id.tv_service);
        serviceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        serviceText.getPaint().setAntiAlias(true);//抗锯齿
        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebKitParam webKitParam = new WebKitParam();
                webKitParam.setUrl("芝士超人服务协议");
                webKitParam.setToken(ServiceInfoManager.getInstance().getServerUrl("MEDUSA_SERVICE_DOC"));
                WebActivity.openLink(getActivity(),webKitParam,false);
            }
        });

        // The first code is requested as soon as the page opens, without a tap.
        sendSmsCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sms_code:
                sendSmsCode();
                break;
            case R.id.btn_process:
                submitLogin();
                break;

            default:
                break;
        }
    }

    /**
     * When offline, the button is enabled and reset so the user can retry. Otherwise the countdown
     * starts and codeSent is cleared, so an earlier code cannot be submitted until the server
     * confirms this send. The number goes out as getCountryCode() plus phone, for example "86" +
     * phone.
     */
    private void sendSmsCode(){
        if (!isNetworkAvailable()) {
            countDownButton.setEnabled(true);
            countDownButton.resetCountDown();
            ToastHelper.showText(getContext().getResources().getString(R.string.network_no_avaliable_check));
        } else {
            codeSent = false;
            countDownButton.setEnabled(false);
            countDownButton.startCountDown();
            presenter.sendSmsCode(getRegion(),getCountryCode()+ phone);
        }
    }

    private boolean isNetworkAvailable(){
        return Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK;
    }

    private String getRegion(){
        return "cn";
    }

    private String getCountryCode(){
        return "86";
    }

    private void submitLogin(){
        // Checks run in order: code sent, network, code entered, password present and valid. The
        // first failure shows a toast and stops.
        if (!codeSent) {
            ToastHelper.showText("请先获取验证码");
            return;
        }

        if (!isNetworkAvailable()) {
            // Re-enables the code button so the user can request a fresh code once back online.
            countDownButton.setEnabled(true);
            ToastHelper.showText(getContext().getResources().getString(R.string.network_no_avaliable_check));
            return;
        }

        if (TextUtils.isEmpty(smsCodeInput.getEditableText().toString().trim())) {
            ToastHelper.showText("请输入验证码");
            return;
        }

        // The emptiness check uses the raw text, but the password is trimmed before validation, so
        // a password of only spaces fails the length check and gets the tips toast.
        if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                ToastHelper.showText(getString(R.string.update_password_password_tips));
                return;
            }
            // Needs 6 to 18 ASCII letters or digits, neither all digits nor all letters. For
            // example, "abc123" passes, while "123456", "abcdef" and "ab12" fail.
            String regular = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$";
            Pattern p = Pattern.compile(regular);
            Matcher m = p.matcher(password);
            if (!m.matches()) {
                ToastHelper.showText(getString(R.string.update_password_password_tips));
                return;
            }
            // The phone is sent with the "86" prefix. The presenter returns without a request if
            // it has no requestId from a confirmed send.
            presenter.login("86" + phone,getSmsCode(),password);
        } else {
            CommonToast.show(ContextUtils.getString(R.string.pw_not_null));
        }
        // Reached after a login is started or the empty-password toast; earlier validation
        // failures return before this and leave the keyboard open.
        KeyboardUtils.hideKeyboard(getActivity());
    }

    private String getSmsCode(){
        return smsCodeInput.getEditableText().toString();
    }

    @Override
    public void showError(String error) {
        // Any presenter error clears codeSent and restores the code button, so the user must
        // request a new code before submitting.
        codeSent = false;
        countDownButton.setEnabled(true);
        countDownButton.resetCountDown();
        ToastHelper.showText(error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the page is gone would reach a fragment with no context.
        presenter.call();
    }

    @Override
    public void onCodeSent() {
        codeSent = true;
    }

    @Override
    public void onLoginError(String error) {

    }

    /**
     * A first login reports register events with UserManager's uid and opens UserProfileActivity.
     * Otherwise it syncs the current user and opens MainPageActivity. Both paths report a login
     * event, then finish the host activity so Back does not return here.
     */
    @Override
    public void onLoginSuccess(boolean isFirstLogin) {
        if (isFirstLogin) {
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

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
