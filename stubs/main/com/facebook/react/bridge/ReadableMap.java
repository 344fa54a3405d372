// Stand-in for React Native's runtime (com.facebook.react.*), which is not served (no JS engine and
// no bundle here): a JavaScript object handed to Java.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    boolean hasKey(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    /** The entries as plain Java values; nested maps become HashMaps too. */
    HashMap<String, Object> toHashMap();
}
