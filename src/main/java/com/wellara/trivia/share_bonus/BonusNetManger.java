package com.wellara.trivia.share_bonus;

import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.request.annotation.ApiPath;

/**
 * Request parameter holders. Each urlKey is turned into a URL by InkeDefaultURLBuilder.
 */
public class BonusNetManger {
    /**
     * 收益
     */
    @ApiPath(urlKey = "", urlBuilder = InkeDefaultURLBuilder.class)
    private static class AllBonusParams extends ParamEntity {
    }

    /**
     * 明细的收益信息 list
     */
    @ApiPath(urlKey = "REWARD_GET_DETAILS", urlBuilder = InkeDefaultURLBuilder.class)
    private static class BonusDetailParams extends ParamEntity {
        /**
         * Paging cursor and page size sent with the detail request.
         */
        public String paging;
        public int count;
    }

    /**
     * 分享赚钱说明
     */
    @ApiPath(urlKey = "REWARD_SHARE_RULE", urlBuilder = InkeDefaultURLBuilder.class)
    private static class BonusRuleParams extends ParamEntity {
    }
}
