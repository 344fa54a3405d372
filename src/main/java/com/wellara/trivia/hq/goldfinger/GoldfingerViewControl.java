/*
 * Declares, as the nested ViewCallback, what the game's control view must offer. It receives the
 * activity, the player view and the option, bonus-situation and winners panels through setters,
 * then shows or hides each panel on its own, plus hideAll, clearAll and removal of the winners
 * views.
 */
package com.wellara.trivia.hq.goldfinger;

import android.app.Activity;
import android.view.View;

import com.wellara.trivia.hq.goldfinger.view.BonusSituationView;
import com.wellara.trivia.hq.goldfinger.view.BonusWinnersView;
import com.wellara.trivia.hq.goldfinger.view.OptionSheetView;

/**
 * 答题面板的显示控制：题目面板、奖金情况面板、获奖名单面板
 */
public interface GoldfingerViewControl {

    interface ViewCallback {
        void setActivity(Activity activity);

        void setSituationView(BonusSituationView view);

        void setWinnersView(BonusWinnersView view);

        void setOptionSheetView(OptionSheetView view);

        void showSituation();

        void showWinners();

        void showOptionSheet();

        void hideSituation();

        void hideWinners();

        void hideOptionSheet();

        void removeWinnersViews();

        void setPlayerView(View view);

        void hideAll();

        void clearAll();
    }
}
