/*
 * Wraps the share-bonus HTTP endpoints as RxJava Observables: each ParamEntity subclass names its
 * endpoint through @ApiPath, and the static methods fill one and pass it to RequestHelper with the
 * response type to parse.
 */
package com.wellara.trivia.share_bonus;

import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.share_bonus.entity.BonusRuleEntity;
import com.wellara.trivia.share_bonus.entity.ShareBonusDetailEntity;
import com.quavatro.ingkee.network.http.model.HttpRequest;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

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
        public String paging;
        public int count;
    }

    /**
     * 分享赚钱说明
     */
    @ApiPath(urlKey = "REWARD_SHARE_RULE", urlBuilder = InkeDefaultURLBuilder.class)
    private static class BonusRuleParams extends ParamEntity {
    }

    /**
     * 分享赚钱说明；结果在主线程发出
     */
    public static Observable<HttpRequest<BonusRuleEntity>> getBonusRule() {
        // Switches delivery to the Android main thread, so subscribers may touch views directly.
        return RequestHelper.requestObservable(new BonusRuleParams(), new HttpRequest<>(BonusRuleEntity.class), (byte) 0)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 明细的一页：paging 为上一页给的游标（首页为 null）
     */
    public static Observable<HttpResult<ShareBonusDetailEntity>> getBonusDetail(String paging, int count) {
        BonusDetailParams param = new BonusDetailParams();
        // paging is the cursor from the previous page, null for the first; count is the page size
        // asked for.
        param.paging = paging;
        param.count = count;
        // Unlike getBonusRule, this adds no observeOn, so the thread results arrive on is left to
        // RequestHelper and the caller.
        return RequestHelper.requestObservable(param, new HttpResult<>(ShareBonusDetailEntity.class), (byte) 0);
    }
}
