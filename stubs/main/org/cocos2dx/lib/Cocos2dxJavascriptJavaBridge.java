// Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib.*), which is not served: script
// handed from Java to the game's JavaScript engine. No script runs; each one is recorded, in
// order, for tests to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public final class Cocos2dxJavascriptJavaBridge {

    private static final List<String> events = new ArrayList<>();

    private Cocos2dxJavascriptJavaBridge() {
    }

    public static synchronized int evalString(String script) {
        events.add(script);
        return 0;
    }

    public static synchronized List<String> getEventsForTest() {
        return new ArrayList<>(events);
    }

    public static synchronized void resetForTest() {
        events.clear();
    }
}
