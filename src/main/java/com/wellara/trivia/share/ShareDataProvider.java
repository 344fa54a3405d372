package com.wellara.trivia.share;

import java.util.HashMap;
import java.util.Map;

/**
 * The extra values a share info request carries for a won game.
 */
public class ShareDataProvider {
    private static final ShareDataProvider instance = new ShareDataProvider();

    public static ShareDataProvider getInstance() {
        return instance;
    }

    private ShareDataProvider() {
    }

    /**
     * The money shown on the win share, as the request's win_money.
     */
    public Map<String, Object> getShareData() {
        Map<String, Object> data = new HashMap<>();
        data.put("win_money", WinMoneyHolder.getInstance().getMoney());
        return data;
    }
}
