/*
 * onAppInit hands straight to BaseApplication's setup and adds nothing of its own.
 */
package com.wellara.trivia.login;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;

/**
 * 登录
 */
public class LoginApplication extends BaseApplication {

    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);
    }
}
