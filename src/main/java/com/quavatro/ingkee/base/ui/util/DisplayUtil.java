/*
 * Alias subclass; its private constructor blocks instances and further subclasses.
 */
package com.quavatro.ingkee.base.ui.util;

/**
 * 与 DimenUtil 相同（dp2px/dpToPx/getScreenWidth/getScreenHeight/getStatusBarHeight），只是调用处用的名字不同。
 */
public class DisplayUtil extends DimenUtil {

    private DisplayUtil() {
    }
}
