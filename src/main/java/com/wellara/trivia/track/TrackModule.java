/*
 * During app init, after the base setup, this starts startup, install and page tracking, then
 * calls Trackers.init to load that class.
 */
package com.wellara.trivia.track;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;

public class TrackModule extends BaseApplication {
    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);

        // 埋点
        TrackStartupHelper.startTracking(application);
        Trackers.init();
    }
}
