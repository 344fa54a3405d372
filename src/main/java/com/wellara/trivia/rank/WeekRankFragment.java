/*
 * The fragment for the week ranking. onViewCreated sets up a vertical list with
 * RankRecyclerAdapter and a one-pixel divider decoration. showRank then either fills the list or
 * shows the empty view. showRank uses the adapter and emptyView, so it must be called only after
 * onViewCreated has run.
 */
package com.wellara.trivia.rank;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellara.trivia.R;
import com.wellara.trivia.rank.entity.RankListModel;
import com.quavatro.ingkee.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

/**
 * 周排行榜的fragment
 */

public class WeekRankFragment extends Fragment {
    private FlingSpeedRecycleView recyclerView;
    private LinearLayoutManager layoutManager;
    private RankRecyclerAdapter adapter;
    private LinearLayout emptyView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_week_rank,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        recyclerView = (FlingSpeedRecycleView)view.findViewById(R.id.rv_rank);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RankRecyclerAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceDecor());
        // The RecyclerView's own size does not depend on its content, so adapter changes do not
        // trigger a fresh layout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        emptyView = (LinearLayout)view.findViewById(R.id.ll_rank_empty);
    }

    public void showRank(RankListModel rankListModel)
    {
        // A null model or a null or empty rank_list shows the empty view. In that case the adapter
        // is not touched, so any rows set earlier stay as they are.
        if(rankListModel != null && !CollectionUtils.isEmpty(rankListModel.rank_list)) {
            // INVISIBLE rather than GONE, so the empty view still takes its space in the layout.
            emptyView.setVisibility(View.INVISIBLE);
            adapter.setItems(rankListModel.rank_list);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 给view之间添加间隔
     */
    private class SpaceDecor extends RecyclerView.ItemDecoration {

        private Paint paint = new Paint();
        private int dividerHeight = 1;

        public SpaceDecor() {

            paint.setColor(Color.parseColor("#8766AD"));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item, including the first, gets a 1-pixel gap above it.
            outRect.top = dividerHeight;

        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // Draws into the gap reserved above each child: a child whose top is at 100 gets a
                // line from y=99 to y=100, running from the left padding to the width minus the
                // right padding.
                c.drawRect(left, child.getTop() - dividerHeight, right, child.getTop(), paint);
            }
        }
    }
}
