/*
 * A RecyclerView adapter that shows a list of RankItemModel, one RankItemHolder per row. setItems
 * replaces the whole list and redraws every row.
 */
package com.wellara.trivia.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.wellara.trivia.rank.entity.RankItemModel;
import com.quavatro.ingkee.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RankRecyclerAdapter extends BaseRecyclerAdapter {
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<RankItemModel> items = new ArrayList<>();
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateHolder, so the cast to BaseRecycleViewHolder and then to
        // RankItemHolder in bindItem holds.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public RankRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return RankItemHolder.create(parent);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        ((RankItemHolder)holder).bind(items.get(position),position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<RankItemModel> items) {
        // The caller's list is kept by reference, not copied, so later changes to it show on the
        // next bind. notifyDataSetChanged redraws all rows, since there is no per-item diff.
        this.items = items;
        notifyDataSetChanged();
    }
}
