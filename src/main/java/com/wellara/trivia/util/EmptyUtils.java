/*
 * Holds a static method with an empty body; calling it has no effect.
 */
package com.wellara.trivia.util;

/**
 * 空操作，占位调用
 */
public class EmptyUtils {

    public static void noOp() {
    }
}
