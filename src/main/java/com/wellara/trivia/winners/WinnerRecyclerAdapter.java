/*
 * Adapter behind the horizontal winners list. It counts and binds from a list that setWinners
 * replaces, and it creates each holder through WinnerItemHolder.
 */
package com.wellara.trivia.winners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.wellara.trivia.room.model.TriviaGameResultModel;
import com.quavatro.ingkee.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WinnerRecyclerAdapter extends BaseRecyclerAdapter {
    private List<TriviaGameResultModel.Winners> winners = new ArrayList<TriviaGameResultModel.Winners>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding goes through bindItem, which casts to WinnerItemHolder and takes the record at
        // the given position.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public WinnerRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int type) {
        return WinnerItemHolder.createHolder(parent, type);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        ((WinnerItemHolder) holder).bindData(winners.get(position), position);
    }

    @Override
    public int getItemCount() {
        return winners.size();
    }

    public void setWinners(List<TriviaGameResultModel.Winners> winners) {
        // Stores the caller's list reference, not a copy. Nothing here notifies the RecyclerView
        // that the data changed.
        this.winners = winners;
    }
}
