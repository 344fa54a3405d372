/*
 * Sends one startup event on the IO executor at each app start. On the same executor it sends an
 * install event whenever the stored client version differs from the current one. It also registers
 * lifecycle callbacks that send a page-show event on every activity start and a page-hide event on
 * every stop.
 */
package com.wellara.trivia.track;

import android.app.Activity;
import android.app.Application;

import com.wellara.trivia.track.codegen.TrackCrBasicInstall;
import com.wellara.trivia.track.codegen.TrackCrBasicStartup;
import com.wellara.trivia.track.codegen.TrackCrPageHide;
import com.wellara.trivia.track.codegen.TrackCrPageShow;
import com.wellara.trivia.util.ChannelConfig;
import com.quavatro.ingkee.base.utils.StringUtils;
import com.quavatro.ingkee.base.utils.preference.Preferences;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

public class TrackStartupHelper {
    public static void startTracking(Application application) {
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                Trackers.sendTrackData(new TrackCrBasicStartup());

                // The stored value is the version last reported by an install event. For example,
                // stored 1.2 and current 1.3 sends an install event with last_version 1.2, then
                // stores 1.3.
                Preferences.StringPref lastVersion = Preferences.ofString("track.install.version", "");
                String currentVersion = ChannelConfig.getClientVersion();
                if (!StringUtils.isEqual(currentVersion, lastVersion.get())) {
                    TrackCrBasicInstall trackCrBasicInstall = new TrackCrBasicInstall();
                    trackCrBasicInstall.last_version = lastVersion.get();
                    Trackers.sendTrackData(trackCrBasicInstall);
                    // The current version is stored only after the event is handed to Trackers, so
                    // later starts on the same version send no install event.
                    lastVersion.set(currentVersion);
                }
            }
        });

        application.registerActivityLifecycleCallbacks(new com.quavatro.ingkee.base.utils.android.ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);

                TrackCrPageShow trackCrPageShow = new TrackCrPageShow();
                // getCanonicalName returns null for anonymous or local activity classes, so page
                // would be null for those.
                trackCrPageShow.page = activity.getClass().getCanonicalName();
                Trackers.sendTrackData(trackCrPageShow);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);

                TrackCrPageHide trackCrPageHide = new TrackCrPageHide();
                trackCrPageHide.page = activity.getClass().getCanonicalName();
                Trackers.sendTrackData(trackCrPageHide);
            }
        });
    }
}
