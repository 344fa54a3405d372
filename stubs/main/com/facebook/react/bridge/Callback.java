// Stand-in for React Native's runtime (com.facebook.react.*), which is not served (no JS engine and
// no bundle here): a JavaScript function a module method answers through.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
