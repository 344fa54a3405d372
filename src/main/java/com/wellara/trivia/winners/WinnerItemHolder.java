/*
 * Holder that binds one winner record to a WinnerItemView.
 */
package com.wellara.trivia.winners;

import android.view.View;
import android.view.ViewGroup;

import com.wellara.trivia.room.model.TriviaGameResultModel;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class WinnerItemHolder extends BaseRecycleViewHolder<TriviaGameResultModel.Winners> {
    private WinnerItemView winnerItemView;

    public WinnerItemHolder(View itemView) {
        super(itemView);
        // The item view must be a WinnerItemView; createHolder guarantees this for the holders it
        // builds.
        winnerItemView = (WinnerItemView) itemView;
    }

    @Override
    public void bindData(TriviaGameResultModel.Winners data, int position) {
        winnerItemView.setData(data);
    }

    public static BaseRecycleViewHolder createHolder(ViewGroup parent, int type) {
        // The view is built in code, not inflated from a parent layout. Every view type gets the
        // same item view, and each creation advances the view's stagger counter.
        WinnerItemView itemView = new WinnerItemView(parent.getContext());
        return new WinnerItemHolder(itemView);
    }
}
