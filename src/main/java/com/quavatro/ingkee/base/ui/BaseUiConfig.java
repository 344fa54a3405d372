package com.quavatro.ingkee.base.ui;

import android.app.Application;

import com.quavatro.inke.base.track.PageTracker;
import com.quavatro.ingkee.base.utils.ContextUtils;

/**
 * Set-up of the UI base at app start (TriviaApplicationDelegate.onAppInit).
 */
public final class BaseUiConfig {

    private BaseUiConfig() {
    }

    public static void init(Application application) {
        if (ContextUtils.getContext() == null) {
            ContextUtils.setContext(application);
            ContextUtils.setApplication(application);
        }
        // Counts started activities, so PageTracker.isPageShowing() knows whether a page is shown.
        PageTracker.init(application);
    }
}
