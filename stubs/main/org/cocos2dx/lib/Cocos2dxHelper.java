// Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib.*), which is not served: the
// engine's helper services, here only their set-up and tear-down state.
package org.cocos2dx.lib;

import android.app.Activity;

public final class Cocos2dxHelper {

    private static boolean initialized;

    private Cocos2dxHelper() {
    }

    public static synchronized void init(Activity activity) {
        initialized = true;
    }

    public static synchronized void uninit() {
        initialized = false;
    }

    public static synchronized boolean isInitializedForTest() {
        return initialized;
    }
}
