/*
 * Contract for the ranking screen: the view receives the week-rank result or a failure message,
 * and the presenter loads data and, as a Callback, exposes call().
 */
package com.wellara.trivia.rank;

import com.wellara.trivia.base.BaseView;
import com.wellara.trivia.base.Callback;
import com.wellara.trivia.rank.entity.RankListModel;

public interface RankContract {
    interface View2 extends BaseView<Presenter>{
        void onGetWeekRank(RankListModel rankListModel);
        void onGetWeekRankFail(String msg);
    }
    interface Presenter extends Callback{
        void loadData();
    }
}
