// Stand-in for React Native's runtime (com.facebook.react.*), which is not served (no JS engine and
// no bundle here): a Java module that JavaScript calls by its name.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
