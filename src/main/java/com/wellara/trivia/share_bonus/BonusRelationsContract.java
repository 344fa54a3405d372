package com.wellara.trivia.share_bonus;

import android.support.v7.widget.RecyclerView;

import com.wellara.trivia.share_bonus.entity.ShareBonusDetailEntity;

/**
 * The bonus relations screen and its presenter.
 */
public interface BonusRelationsContract {

    interface BonusRelationsView {
        void showDetail(ShareBonusDetailEntity entity);
    }

    interface BonusRelationsPresenter {
        void setDetail(ShareBonusDetailEntity entity);

        /**
         * Without a detail yet, the first page is loaded and shown.
         */
        void attachView(BonusRelationsView view);

        /**
         * 1 = there is a reward to list, 0 = empty.
         */
        int getState();

        /**
         * Loads the next page when the list is scrolled to its end.
         */
        RecyclerView.OnScrollListener getScrollListener();
    }
}
