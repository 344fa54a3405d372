/*
 * Winners panel with a title showing the winner count and a horizontal list of winner tiles that
 * scrolls itself to the last item. show makes the panel visible and starts a smooth scroll half a
 * second later. Whenever scrolling settles to idle, the list is sent to the last item again. The
 * close button hides the panel and then notifies the optional close listener.
 */
package com.wellara.trivia.winners;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.room.model.TriviaGameResultModel;
import com.wellara.trivia.splash.MoneyLayoutManager;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.util.List;
import java.util.Random;

public class WinnerView extends LinearLayout {

    private TextView titleText;
    private ImageView closeButton;

    private WinnerRecyclerAdapter winnersAdapter;
    private MoneyLayoutManager layoutManager;
    private FlingSpeedRecycleView winnersList;

    private Random random;
    private OnCloseListener closeListener;


    public WinnerView(Context context) {
        super(context);
        initView();
    }

    public WinnerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_winners, this);
        titleText = (TextView) findViewById(R.id.tv_all_winners);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        winnersList = (FlingSpeedRecycleView) findViewById(R.id.rv_winners);
        // MoneyLayoutManager makes smooth scrolls move at a constant pixel rate, so the time to
        // reach the end grows with the total width of the list.
        layoutManager = new MoneyLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        winnersList.setLayoutManager(layoutManager);
        winnersList.setHasFixedSize(true);
        // Despite its name, the decoration adds the same 25dp gap before every item.
        winnersList.addItemDecoration(new RandomDecor());
        winnersAdapter = new WinnerRecyclerAdapter(getContext());
        winnersList.setAdapter(winnersAdapter);

        random = new Random();


        winnersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Each time scrolling settles, including after a user drag, the list is sent to
                // its last item again, so it keeps returning to the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    winnersList.smoothScrollToPosition(winnersAdapter.getItemCount() - 1);
                }
            }
        });

    }

    private class RandomDecor extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = DimenUtil.dp2px(getContext(), 25.0F);
        }
    }

    public void setWinnersData(List<TriviaGameResultModel.Winners> winnersData) {
        // Null or empty data is ignored, so the previous list and title remain. For example, 12
        // winners sets the title to "12 Winners!".
        if (!CollectionUtils.isEmpty(winnersData)) {
            winnersAdapter.setWinners(winnersData);
            titleText.setText(winnersData.size() + " " + "Winners!");
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Posted on this view, so the scroll runs on the UI thread 500 ms after the panel becomes
        // visible.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                winnersList.smoothScrollToPosition(winnersAdapter.getItemCount() - 1);
            }
        }, 500);
    }

    public void hide() {
        // Hiding only changes visibility; the list, the adapter data and the scroll listener stay
        // as they are.
        setVisibility(View.GONE);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
