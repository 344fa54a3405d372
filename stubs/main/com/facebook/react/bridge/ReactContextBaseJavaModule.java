// Stand-in for React Native's runtime (com.facebook.react.*), which is not served (no JS engine and
// no bundle here): a native module that can reach its React context
// and the activity hosting it.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }

    /** Values handed to JavaScript once, when the module is made; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
