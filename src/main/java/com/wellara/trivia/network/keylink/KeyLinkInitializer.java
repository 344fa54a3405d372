/*
 * On application start-up it runs the base initialisation first, then starts the periodic key-link
 * refresh, whose first fetch comes about two seconds later.
 */
package com.wellara.trivia.network.keylink;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;

public class KeyLinkInitializer extends BaseApplication {
    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);
        KeyLinkManager.startPeriodicRefresh();
    }
}
