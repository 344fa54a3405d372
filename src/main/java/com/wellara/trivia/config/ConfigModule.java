/*
 * App module in the startup list whose init step does nothing beyond the base class onAppInit.
 */
package com.wellara.trivia.config;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;

public class ConfigModule extends BaseApplication {
    static long SEED = 3092822466l;
    static byte[] KEY_BYTES = new byte[32];
    private boolean initialized = false;


    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);

    }
}
