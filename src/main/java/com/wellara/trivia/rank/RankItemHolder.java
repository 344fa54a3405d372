/*
 * A RecyclerView holder that wraps one RankItemView and fills it with a RankItemModel and its
 * display rank.
 */
package com.wellara.trivia.rank;

import android.view.ViewGroup;

import com.wellara.trivia.rank.entity.RankItemModel;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class RankItemHolder extends BaseRecycleViewHolder<RankItemModel> {
    RankItemView rankItemView;

    public RankItemHolder(RankItemView itemView) {
        super(itemView);
        this.rankItemView = itemView;
    }

    @Override
    public void bind(RankItemModel model, int position) {

        // Ranks count from 1, so adapter position 0 shows "1" and position 9 shows "10".
        rankItemView.setRank(String.valueOf(position + 1));
        rankItemView.setRankData(model);
    }

    /**
     * Always builds a new RankItemView from the parent's context, which is why the adapter can
     * cast every holder to RankItemHolder.
     */
    public static BaseRecycleViewHolder create(ViewGroup parent)
    {

        return new RankItemHolder(new RankItemView(parent.getContext()));
    }

}
