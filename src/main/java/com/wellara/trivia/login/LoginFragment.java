/*
 * The first login screen. It links to the service agreement, starts WeChat or phone login, and
 * finishes WeChat login when the auth result arrives as a PageArgs event. It is registered with
 * EventBus from onViewCreated (checked again in onResume) until onDestroy. onEventMainThread
 * trades the WeChat code for a LoginResultModel, saves it in UserManager, and sends first-time
 * users to UserProfileActivity and returning users to MainPageActivity after a profile sync. It
 * then reports the login to TalkingData, finishes the host activity and records a
 * TrackCrLoginResult.
 */
package com.wellara.trivia.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellara.trivia.R;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.login.weixin.WeChatLogin;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.mainpage.PageArgs;
import com.wellara.trivia.profile.UserProfileActivity;
import com.wellara.trivia.profile.model.api.ProfileRequester;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrLoginClick;
import com.wellara.trivia.track.codegen.TrackCrLoginResult;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;
import com.wellara.trivia.util.toast.ToastHelper;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;
import com.quavatro.ingkee.base.utils.android.ViewClickUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import de.greenrobot.event.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 登录
 */
public class LoginFragment extends Fragment {
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The isRegistered check keeps onResume from registering a second time after onViewCreated
        // already did.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.tv_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebKitParam param = new WebKitParam();
                param.setUrl("芝士超人服务协议");
                param.setToken(ServiceInfoManager.getInstance().getServerUrl("MEDUSA_SERVICE_DOC"));
                WebActivity.openLink(getActivity(), param, false);
            }
        });

        view.findViewById(R.id.ll_login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login starts only if WeChat is installed, and the click is tracked only then;
                // otherwise a toast asks the user to install it.
                if (WeChatLogin.getInstance(getActivity()).isWxInstalled()) {
                    WeChatLogin.getInstance(getActivity()).login();
                    TrackCrLoginClick click = new TrackCrLoginClick();
                    click.platform = "weixin";
                    Trackers.sendTrackData(click);
                } else {
                    ToastHelper.showText("请先安装微信!");
                }
            }
        });

        view.findViewById(R.id.tv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clicks that ViewClickUtils accepts lead to navigation and tracking.
                if (ViewClickUtils.isValidClick(v)) {
                    FragmentActivity activity = getActivity();
                    // Navigation works only when the host is LoginActivity; under any other host
                    // the click is still tracked but nothing opens.
                    if (activity != null && activity instanceof LoginActivity) {
                        LoginActivity loginActivity = (LoginActivity) activity;
                        loginActivity.navigatePhoneLogin();
                    }

                    TrackCrLoginClick click = new TrackCrLoginClick();
                    click.platform = "phone";
                    Trackers.sendTrackData(click);
                }
            }
        });

        // Registers here so the PageArgs handler is live before onResume.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread for every PageArgs posted while registered; only events with extras
     * go on, and a missing key gives a null code that is still sent.
     */
    public void onEventMainThread(PageArgs pageArgs) {
        if(pageArgs != null && pageArgs.extras != null) {
            String code = pageArgs.extras.getString("_wxapi_sendauth_resp_token");
            LogUtils.log("收到code");

            // The login result is observed on the main thread, so the toasts and activity starts
            // below run on the UI thread.
            PhoneLoginDataManager.getInstance().login("weixin", code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HttpResult<LoginResultModel>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request shows a generic toast and records only the platform
                            // and exception message, with no errcode.
                            ToastHelper.showText("登录失败");
                            TrackCrLoginResult track = new TrackCrLoginResult();
                            track.platform = "weixin";
                            track.errmsg = e != null ? e.getMessage() : null;
                            Trackers.sendTrackData(track);
                        }

                        @Override
                        public void onNext(HttpResult<LoginResultModel> resultModelc) {
                            handleLoginResult(resultModelc);
                        }


                        public void handleLoginResult(HttpResult<LoginResultModel> result) {
                            // A null result or entity shows the generic failure toast and skips
                            // the steps that need an entity.
                            if (result != null && result.getResultEntity() != null) {
                                LoginResultModel loginResultModel = (LoginResultModel) result.getResultEntity();
                                // If isSuccess is false, the server's error message is shown and
                                // the user stays on this screen.
                                if (loginResultModel.isSuccess()) {
                                    UserManager.getInstance().login(loginResultModel);

                                    //获取用户的信息码
                                    if (!loginResultModel.isFirst_login()) {
                                        ProfileRequester.getInstance().syncCurrentUser();
                                    }

                                    Intent intent = null;
                                    if (loginResultModel.isFirst_login()) {

                                        // The registration events fire only on first login, with
                                        // the uid sent as a string.
                                        TalkingDataAppCpa.onRegister(String.valueOf(loginResultModel.uid));
                                        TCAgent.onRegister(String.valueOf(loginResultModel.uid), TDAccount.AccountType.WEIXIN, "");
                                        intent = new Intent(getContext(), UserProfileActivity.class);
                                        getContext().startActivity(intent);
                                    } else {
                                        intent = new Intent(getContext(), MainPageActivity.class);
                                        getContext().startActivity(intent);
                                    }

                                    // The login events fire on every successful login, including
                                    // the first.
                                    TalkingDataAppCpa.onLogin(String.valueOf(loginResultModel.uid));
                                    TCAgent.onLogin(String.valueOf(loginResultModel.uid), TDAccount.AccountType.WEIXIN, "");
                                    if (getActivity() != null) {
                                        // Finishing the host after starting the next activity
                                        // drops the login screen from the task.
                                        getActivity().finish();
                                    }

                                } else {
                                    ToastHelper.showText(result.getErrorMessage());
                                }
                            } else {
                                ToastHelper.showText("登录失败");
                            }

                            // Tracking runs for every non-null result, success or not. is_new is
                            // "1" only on first login and otherwise unset; errcode is the code as
                            // text, so 0 becomes "0".
                            if (result != null) {
                                TrackCrLoginResult track = new TrackCrLoginResult();
                                track.platform = "weixin";
                                if (result.getResultEntity() != null && result.getResultEntity().isFirst_login()) {
                                    track.is_new = "1";
                                }
                                track.errmsg = result.getErrorMessage();
                                track.errcode = "" + result.getErrorCode();
                                Trackers.sendTrackData(track);
                            }
                        }
                    });
        }
    }



    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Matches the registrations in onViewCreated and onResume.
        EventBus.getDefault().unregister(this);
    }


}
