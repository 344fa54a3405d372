// Stand-in for React Native's runtime (com.facebook.react.*), which is not served (no JS engine and
// no bundle here): thrown when a view operation is not allowed.
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
}
