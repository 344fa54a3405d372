package com.quavatro.ingkee.base.utils;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * ContextUtils under the name most UI code imports; it reads the same static and adds the
 * application and screen size.
 */
public final class AppContext extends ContextUtils {

    private AppContext() {
    }

    public static Application getApplication() {
        return application();
    }

    public static ScreenInfo getScreenInfo() {
        return new ScreenInfo(getDisplayMetrics());
    }

    public static ScreenInfo getDisplayInfo() {
        return getScreenInfo();
    }

    /**
     * Screen size in pixels, read when asked for (so it follows rotation).
     */
    public static final class ScreenInfo {
        private final int width;
        private final int height;

        ScreenInfo(DisplayMetrics metrics) {
            this.width = metrics.widthPixels;
            this.height = metrics.heightPixels;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getScreenHeight() {
            return height;
        }
    }
}
