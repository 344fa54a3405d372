/*
 * Contracts for paged bonus details: a source gives its type, its current detail and a request by
 * paging cursor; a callback receives each loaded detail.
 */
package com.wellara.trivia.share_bonus;

import com.wellara.trivia.share_bonus.entity.ShareBonusDetailEntity;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;

public interface ShareBonusContract {

    interface DetailDataSource {
        String getType();

        ShareBonusDetailEntity getDetail();

        Observable<HttpResult<ShareBonusDetailEntity>> requestDetail(String paging);
    }

    interface DetailCallback {
        void onDetailLoaded(ShareBonusDetailEntity detailEntity);
    }

}
