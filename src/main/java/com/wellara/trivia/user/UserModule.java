/*
 * Application module hook that only defers to BaseApplication's onAppInit and adds no setup.
 */
package com.wellara.trivia.user;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;

public class UserModule extends BaseApplication {

    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);
    }
}
