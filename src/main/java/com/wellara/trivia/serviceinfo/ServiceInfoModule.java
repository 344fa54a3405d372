/*
 * Hooks into app start-up: onAppInit runs the base class's init step first, then starts
 * ServiceInfoManager with the application.
 */
package com.wellara.trivia.serviceinfo;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;

/**
 * 启动时拉取服务信息（各业务地址、开关、logid）
 */
public class ServiceInfoModule extends BaseApplication {

    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);
        ServiceInfoManager.getInstance().init(application);
    }
}
