package com.wellara.trivia.update;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.base.BaseApplication;

public class UpdateApplication extends BaseApplication {

    @Override
    public void initApplication(@NonNull Application application) {

        super.initApplication(application);

    }
}
