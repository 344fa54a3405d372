// Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib.*), which is not served: the
// engine's helper services; the stand-in has none to set up or tear down.
package org.cocos2dx.lib;

import android.app.Activity;

public final class Cocos2dxHelper {

    private Cocos2dxHelper() {
    }

    public static void init(Activity activity) {
    }

    public static void uninit() {
    }
}
