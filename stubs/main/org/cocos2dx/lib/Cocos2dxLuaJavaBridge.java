// Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib.*), which is not served: calls
// from Java into the game's Lua functions. No Lua runs; each call the engine receives is recorded,
// in order, for tests to read ("call <id> <value>", "release <id>"). A released function takes no
// more calls.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Cocos2dxLuaJavaBridge {

    private static final List<String> events = new ArrayList<>();
    private static final Set<Integer> released = new HashSet<>();

    private Cocos2dxLuaJavaBridge() {
    }

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        if (released.contains(luaFunctionId)) {
            return -1;
        }
        events.add("call " + luaFunctionId + " " + value);
        return 0;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        released.add(luaFunctionId);
        events.add("release " + luaFunctionId);
        return 0;
    }

    public static synchronized List<String> getEventsForTest() {
        return new ArrayList<>(events);
    }

    public static synchronized void resetForTest() {
        events.clear();
        released.clear();
    }
}
