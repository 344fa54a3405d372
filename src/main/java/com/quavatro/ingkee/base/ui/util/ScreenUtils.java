package com.quavatro.ingkee.base.ui.util;

/**
 * 与 DimenUtil 相同，只是调用处用的名字不同。
 */
public class ScreenUtils extends DimenUtil {

    private ScreenUtils() {
    }
}
