/*
 * Shows how many players won and scrolls the winners across three auto-polling horizontal lanes.
 * showWinners sets the count text and passes the list to distributeWinners, which deals the
 * winners round-robin into the lanes and restarts each lane's polling. Detaching the view from the
 * window stops all three lanes.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.adapter.BonusWinnersAdapter;
import com.wellara.trivia.hq.goldfinger.model.HqResultMessageModel;
import com.wellara.trivia.hq.goldfinger.model.HqResultWinnerModel;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

public class BonusWinnersView extends LinearLayout {
    public static final String TAG = BonusWinnersView.class.getSimpleName();
    private final int pageSize = 12;
    private TextView bonusNumText;
    private AutoPollRecyclerView channelOneView;
    private BonusWinnersAdapter channelOneAdapter;
    private AutoPollRecyclerView channelTwoView;
    private BonusWinnersAdapter channelTwoAdapter;
    private AutoPollRecyclerView channelThreeView;
    private BonusWinnersAdapter channelThreeAdapter;

    public BonusWinnersView(Context context) {
        super(context);
        initViews();
    }

    public BonusWinnersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BonusWinnersView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.bonus_winners_layout, this);
        bonusNumText = (TextView) findViewById(R.id.bonus_num);
        channelOneView = (AutoPollRecyclerView) findViewById(R.id.channel_one);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelOneView.setLayoutManager(layoutManager);
        channelOneAdapter = new BonusWinnersAdapter(getContext());
        // The first-item margin for each lane is the screen width plus an offset of 10, 100 or 170
        // dp. That offset is the only setting that differs between the lanes.
        channelOneAdapter.setFirstItemMargin(DimenUtil.dpToPx(getContext(), 10) + AppContext.getDisplayMetrics().widthPixels);
        channelOneView.setAdapter(channelOneAdapter);

        channelTwoView = (AutoPollRecyclerView) findViewById(R.id.channel_two);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelTwoView.setLayoutManager(layoutManager1);
        channelTwoAdapter = new BonusWinnersAdapter(getContext());
        channelTwoAdapter.setFirstItemMargin(DimenUtil.dpToPx(getContext(), 100) + AppContext.getDisplayMetrics().widthPixels);
        channelTwoView.setAdapter(channelTwoAdapter);

        channelThreeView = (AutoPollRecyclerView) findViewById(R.id.channel_three);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelThreeView.setLayoutManager(layoutManager2);
        channelThreeAdapter = new BonusWinnersAdapter(getContext());
        channelThreeAdapter.setFirstItemMargin(DimenUtil.dpToPx(getContext(), 170) + AppContext.getDisplayMetrics().widthPixels);
        channelThreeView.setAdapter(channelThreeAdapter);
    }


    /**
     * Returns without touching the views when the result or its winner list is null or empty, so
     * the previous count and lanes stay as they were. The count text uses winner_count, not the
     * size of the list.
     */
    public void showWinners(HqResultMessageModel result) {
        if (result == null || result.winners == null || result.winners.size() == 0) {
            return;
        }
        String bonusNum = String.format(AppContext.getString(R.string.home_many_have_get_bonus), result.winner_count);
        bonusNumText.setText(bonusNum);
        distributeWinners(result.winners);
    }

    /**
     * Winner i goes to lane i mod 3: with 7 winners, lane one gets 0, 3 and 6, lane two gets 1 and
     * 4, and lane three gets 2 and 5. With one or two winners, the later lanes get empty lists but
     * still start polling.
     */
    public void distributeWinners(List<HqResultWinnerModel> winners) {
        if (winners == null || winners.size() == 0) {
            return;
        }
        List<HqResultWinnerModel> one = new ArrayList<>();
        List<HqResultWinnerModel> two = new ArrayList<>();
        List<HqResultWinnerModel> three = new ArrayList<>();
        for (int i = 0; i < winners.size(); i += 3) {
            one.add(winners.get(i));
        }
        for (int i = 1; i < winners.size(); i += 3) {
            two.add(winners.get(i));
        }
        for (int i = 2; i < winners.size(); i += 3) {
            three.add(winners.get(i));
        }

        channelOneAdapter.setWinners(one);
        channelOneAdapter.notifyDataSetChanged();
        // startPolling also restarts a lane that is already polling.
        channelOneView.startPolling();

        channelTwoAdapter.setWinners(two);
        channelTwoAdapter.notifyDataSetChanged();
        channelTwoView.startPolling();

        channelThreeAdapter.setWinners(three);
        channelThreeAdapter.notifyDataSetChanged();
        channelThreeView.startPolling();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops all three lanes so that their self-reposting runnables end once the view leaves
        // the window.
        stopChannels();
    }

    private void stopChannels() {
        channelOneView.stopPolling();
        channelTwoView.stopPolling();
        channelThreeView.stopPolling();
    }
}
