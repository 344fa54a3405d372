/*
 * Pairs the main page's presenter and view interfaces: the presenter, which also extends Callback,
 * takes user actions such as refresh, copying or binding an invite code and tab selection, while
 * View2 renders balance, share bonus, invite state, bind result and hall cards.
 */
package com.wellara.trivia.mainpage;

import android.content.Context;

import com.wellara.trivia.base.BaseView;
import com.wellara.trivia.base.Callback;
import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.mainpage.hall.model.HallCardItem;
import com.wellara.trivia.mainpage.hall.model.ShareBonusModel;
import com.wellara.trivia.mainpage.model.InviteBindModel;
import com.wellara.trivia.mainpage.model.InviteStatusModel;

import java.util.List;

public interface MainPageContract {

    interface Presenter extends Callback {
        void loadData();

        void onRefresh(int gainCash);

        void onCopyInviteCode();

        void bindInviteCode(String code);

        void showInviteStatus(Context context, InviteStatusModel model);

        void onSelectTab(int type);
    }

    /**
     * BaseView is typed with Presenter, tying this view to the presenter above.
     */
    interface View2 extends BaseView<Presenter> {
        void showBalance(BalanceModel balance);

        void showShareBonus(ShareBonusModel bonus);

        void showInviteStatus(InviteStatusModel model);

        void showInviteBind(InviteBindModel code);

        void showHallCards(List<HallCardItem> hallCardItems);
    }
}
