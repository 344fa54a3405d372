/*
 * Loads ranking data for RankContract.View2 through RankListFetcherImpl. loadData requests the
 * "ALL" list and sends success or failure to the view's week-rank callbacks. It keeps the returned
 * Subscription so that call() can cancel it.
 */
package com.wellara.trivia.rank;

import com.wellara.trivia.login.LoginCallback;
import com.wellara.trivia.rank.entity.RankListModel;
import com.wellara.trivia.rank.service.RankListFetcher;
import com.wellara.trivia.rank.service.RankListFetcherImpl;

import rx.Subscription;

public class RankPresenter implements RankContract.Presenter {
    private RankContract.View2 view;
    /**
     * Set only by loadData; call() expects loadData to have run first.
     */
    Subscription subscription;
    private RankListFetcher repository = new RankListFetcherImpl();
    public RankPresenter(RankContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        // The "ALL" list is delivered through onGetWeekRank and onGetWeekRankFail.
        subscription = repository.fetchRankList("ALL", new LoginCallback<RankListModel>() {
            @Override
            public void onSuccess(RankListModel rankListModel) {
                view.onGetWeekRank(rankListModel);
            }

            @Override
            public void onFail(String msg) {
                view.onGetWeekRankFail(msg);
            }
        });

    }

    @Override
    public void call() {
        // Unsubscribes only while the subscription is still active.
        if(!subscription.isUnsubscribed())
        {
            subscription.unsubscribe();
        }
    }
}
