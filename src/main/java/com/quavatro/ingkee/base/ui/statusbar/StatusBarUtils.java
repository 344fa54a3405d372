/*
 * Alias subclass whose private constructor keeps it from being instantiated or extended.
 */
package com.quavatro.ingkee.base.ui.statusbar;

/**
 * 与 StatusBarUtil 相同（setColor/getStatusBarHeight），只是调用处用的名字不同。
 */
public class StatusBarUtils extends StatusBarUtil {

    private StatusBarUtils() {
    }
}
