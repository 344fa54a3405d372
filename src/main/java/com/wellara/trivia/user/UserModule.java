package com.wellara.trivia.user;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.base.BaseApplication;

/**
 * Adds nothing beyond the base initialisation.
 */
public class UserModule extends BaseApplication {

    @Override
    public void init(@NonNull Application application) {
        super.init(application);
    }
}
