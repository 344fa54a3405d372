/*
 * Holds a single float amount in one eagerly created instance reached through getInstance; the
 * private constructor blocks other instances.
 */
package com.wellara.trivia.share;

public class WinMoneyHolder {
    private float money;
    private static final WinMoneyHolder instance = new WinMoneyHolder();

    public static WinMoneyHolder getInstance() {
        return instance;
    }

    private WinMoneyHolder () {

    }

    public float getMoney() {
        return money;
    }
}
