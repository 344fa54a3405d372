/*
 * Provides the application lifecycle hooks. onAttach installs the RxJava error handler. onAppInit
 * then sets up UI config, the default EventBus, crash reporting, the image pipeline, logging, two
 * analytics SDKs and a chat SDK, in that order. ChannelConfig supplies the ad and channel codes
 * that tag crash reports and analytics. UserManager's uid labels crash reports and is refreshed by
 * onUserChanged, and the main-process check comes from ProcessUtils.
 */
package com.wellara.trivia.util;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.xiaoneng.api.Ntalker;

import com.wellara.trivia.module.BaseApplication;
import com.wellara.trivia.util.cache.FrescoInitializer;
import com.wellara.trivia.util.recorder.LogUploader;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.ui.BaseUiConfig;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.android.Processes;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

/**
 * 应用的代理
 */
public class TriviaApplicationDelegate extends BaseApplication{
    private String talkingDataAppId = "";
    private String tcAgentAppId = "";

    @Override
    public void onAttach(@NonNull Context base) {
        super.onAttach(base);

        // Registered at attach time, before onAppInit, so errors raised by the later init steps
        // are rendered through it.
        RxErrorHandlerSetup.registerErrorHandler();
    }

    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);

        BaseUiConfig.init(application);

        //初始化 EventBus
        initEventBus();
        //初始化BUGLY
        initCrashReport();
        FrescoInitializer.initialize(application);

        EmptyUtils.noOp();
        LogUploader.getInstance().initLogger();
        Log.i("","InkeConfig.getChannelCode()=="+ChannelConfig.getChannelCode());

        // Both analytics SDKs receive the channel code read from the APK, which is an empty string
        // when no valid channel entry exists.
        TalkingDataAppCpa.init(application, talkingDataAppId, ChannelConfig.getChannelCode());
        TCAgent.LOG_ON = true;
        TCAgent.init(application, tcAgentAppId, ChannelConfig.getChannelCode());
        TCAgent.setReportUncaughtExceptions(true);

        Ntalker.getInstance().initSDK(application, "", "https://init.ntalker.com");
    }

    private void initCrashReport() {
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(ContextUtils.getAppContext());
        strategy.setAppChannel(ChannelConfig.getAdCode());
        String processName= Processes.getProcessName();
        // Crash reports upload only from the process named after the package, and a null process
        // name disables upload.
        strategy.setUploadProcess(processName != null && processName.equals(ContextUtils.getPackageName()));

        // 初始化Bugly
        CrashReport.initCrashReport(ContextUtils.getAppContext(), "", false, strategy);

        // Logged-in users are tagged at startup, and onUserChanged keeps the id current
        // afterwards.
        if(UserManager.getInstance().isLoggedIn()){
            CrashReport.setUserId(String.valueOf(UserManager.getInstance().getUid()));
        }
    }

    @Override
    public void onUserChanged() {
        super.onUserChanged();

        // Replaces the crash report user id with the current uid after each user change.
        CrashReport.setUserId(String.valueOf(UserManager.getInstance().getUid()));
    }

    /***
     * 初始化 greenrobot eventBus
     */

    private void initEventBus() {
        // installDefaultEventBus fails if a default bus already exists, so this must run before
        // any EventBus.getDefault() call. The shared ThreadPools executor runs the bus's
        // background and async deliveries.
        de.greenrobot.event.EventBus.builder()
                .logNoSubscriberMessages(true)
                .sendNoSubscriberEvent(false)
                .executorService(ThreadPools.EXECUTOR.get())
                .installDefaultEventBus();
    }

    @Override
    public boolean isMainProcess() {
        if (ProcessUtils.isMainProcess()) {
            return true;
        } else {
            return false;
        }
    }
}
