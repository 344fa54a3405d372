/*
 * Declares a native method that hands a start path to native code.
 */
package com.wellara.game;

/**
 * 游戏配置类
 */
public class gameConfig {

    public static native void setStartPath(String path);
}
