/*
 * Counts taps on the answer panel for the current question through one shared instance.
 * handleClick and handleTimeOverClick each bump their own counter, and onOptionSheetShown logs the
 * previous question's totals and zeroes both. All three methods are synchronized, so concurrent
 * taps don't lose increments.
 */
package com.wellara.trivia.hq.goldfinger;

import com.quavatro.ingkee.base.utils.log.LogUtils;

/**
 * 答题面板上的用户操作计数：每次显示题目面板时清零
 */
public class GameActionHelper {
    private static final GameActionHelper INSTANCE = new GameActionHelper();

    private int clicks;
    private int timeOverClicks;

    public static GameActionHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void onOptionSheetShown() {
        // Logs only when the previous question had at least one tap of either kind.
        if (clicks > 0 || timeOverClicks > 0) {
            LogUtils.log(true, "上一题操作", clicks, timeOverClicks);
        }
        clicks = 0;
        timeOverClicks = 0;
    }

    public synchronized void handleClick() {
        clicks++;
    }

    public synchronized void handleTimeOverClick() {
        timeOverClicks++;
    }
}
