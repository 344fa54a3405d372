package com.wellara.trivia.login;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.app.BaseApplication;

/**
 * 登录
 */
public class LoginApplication extends BaseApplication {

    /**
     * Adds nothing to BaseApplication's setup.
     */
    @Override
    public void init(@NonNull Application application) {
        super.init(application);
    }
}
