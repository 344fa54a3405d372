/*
 * Serves the share bonus detail list one page at a time. The constructor registers this object as
 * the base presenter's model and view and as the scroll listener's presenter, so page requests and
 * load results come back here. requestDetail fetches a page, merges it into detail on the main
 * thread and refuses overlapping or past-the-end requests. onDetailLoaded forwards results to
 * whichever screen attachView last set.
 */
package com.wellara.trivia.share_bonus.presenter;

import android.support.v7.widget.RecyclerView;

import com.wellara.trivia.share_bonus.BonusNetManger;
import com.wellara.trivia.share_bonus.BonusRelationsContract;
import com.wellara.trivia.share_bonus.ShareBonusContract;
import com.wellara.trivia.share_bonus.entity.BonusLowerInfoEntity;
import com.wellara.trivia.share_bonus.entity.ShareBonusDetailEntity;
import com.quavatro.ingkee.network.http.response.HttpResult;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Joins the list presenter (BonusRelationsPresenter + ScrollLoadMoreListener) to the screen: it is
 * their data source (REWARD_GET_DETAILS, page by page) and their callback.
 */
public class BonusRelationsPresenterImpl extends BonusRelationsPresenter implements BonusRelationsContract.BonusRelationsPresenter,
        ShareBonusContract.DetailDataSource, ShareBonusContract.DetailCallback {
    private static final int PAGE_SIZE = 20;

    private BonusRelationsContract.BonusRelationsView relationsView;
    private ShareBonusDetailEntity detail;
    private final ScrollLoadMoreListener scrollListener = new ScrollLoadMoreListener();
    /**
     * True from the moment a request is built until its stream completes or fails; while it is
     * set, requestDetail returns an empty stream.
     */
    private boolean loading;

    public BonusRelationsPresenterImpl() {
        model = this;
        view = this;
        scrollListener.presenter = this;
    }

    @Override
    public void setDetail(ShareBonusDetailEntity entity) {
        detail = entity;
    }

    @Override
    public void attachView(BonusRelationsContract.BonusRelationsView view) {
        relationsView = view;
        // The first load passes a null paging; calling setDetail before attachView skips this
        // load.
        if (detail == null) {
            loadShareBonusDetail(null);
        }
    }

    @Override
    public int getState() {
        // E.g. a stats.reward of 12.5 gives 1, while a reward of 0, missing stats or no detail yet
        // gives 0.
        return detail != null && detail.stats != null && detail.stats.reward != 0f ? 1 : 0;
    }

    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * The next page's cursor; the scroll listener hands it back as requestDetail's paging.
     */
    @Override
    public String getType() {
        // Null until a page has been loaded.
        return detail != null ? detail.paging : null;
    }

    @Override
    public ShareBonusDetailEntity getDetail() {
        return detail;
    }

    /**
     * Nothing is requested while a page is loading or after the last page (has_more 0). A later
     * page's rows (paging given) are added to the list; everything else is replaced.
     */
    @Override
    public Observable<HttpResult<ShareBonusDetailEntity>> requestDetail(final String paging) {
        // An empty Observable emits nothing and completes at once, so the caller sees no result.
        if (loading || (detail != null && detail.has_more == 0)) {
            return Observable.empty();
        }
        loading = true;
        // Because doOnNext and doOnTerminate come after observeOn, merge and the flag reset run on
        // the main thread.
        return BonusNetManger.getBonusDetail(paging, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<HttpResult<ShareBonusDetailEntity>>() {
                    @Override
                    public void call(HttpResult<ShareBonusDetailEntity> result) {
                        // A failed or data-less result leaves detail as it was; the loading flag
                        // is still cleared below.
                        if (result != null && result.isSuccess && result.getData() != null) {
                            merge(paging, result.getData());
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        loading = false;
                    }
                });
    }

    /**
     * With a paging cursor the old rows come first, then the new page's: 20 held plus 20 fetched
     * gives 40. Either way detail becomes the new page, so its paging, has_more and stats replace
     * the old ones, and page.details itself is overwritten.
     */
    private void merge(String paging, ShareBonusDetailEntity page) {
        if (paging != null && detail != null && detail.details != null && page.details != null) {
            ArrayList<BonusLowerInfoEntity> rows = new ArrayList<>(detail.details);
            rows.addAll(page.details);
            page.details = rows;
        }
        detail = page;
    }

    @Override
    public void onDetailLoaded(ShareBonusDetailEntity detailEntity) {
        // Results that arrive before a view is attached are not shown.
        if (relationsView != null) {
            relationsView.showDetail(detailEntity);
        }
    }
}
