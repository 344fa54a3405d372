/*
 * Starts another detail request through the presenter, passing the model's current type as the
 * type argument.
 */
package com.wellara.trivia.share_bonus.presenter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表停止滚动且最后一项可见时加载下一页
 */
class ScrollLoadMoreListener extends RecyclerView.OnScrollListener {
	BonusRelationsPresenter presenter ; 

	@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// Stays -1 unless the list is idle, so a moving list normally cannot match the last index.
		// For an empty list the item count minus one is also -1, so the two values match.
		int lastVisibleItemPosition = -1;
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			// Requires a LinearLayoutManager; any other layout manager makes this cast throw
			// ClassCastException.
			LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
			lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
		}

		if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
			presenter.loadShareBonusDetail(presenter.model.getType());
		}
	}

	@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

	}
}
