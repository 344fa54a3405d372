/*
 * Holds a HallBannerView that is built in code rather than inflated, and passes each banner row's
 * whole card item to that view.
 */
package com.wellara.trivia.mainpage.hall.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.wellara.trivia.mainpage.hall.model.HallCardItem;
import com.wellara.trivia.mainpage.hall.view.HallBannerView;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class HallBannerHolder extends BaseRecycleViewHolder<HallCardItem> {

    private HallBannerView bannerView;

    public static HallBannerHolder create(LayoutInflater inflater, ViewGroup parent) {
        HallBannerView view = new HallBannerView(inflater.getContext());
        HallBannerHolder holder = new HallBannerHolder(view);
        return holder;
    }

    public HallBannerHolder(HallBannerView bannerView) {
        super(bannerView);
        this.bannerView = bannerView;
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    @Override
    public void bind(HallCardItem item, int index) {
        // A null item leaves the view showing whatever was set by an earlier bind.
        if (item != null) {
            bannerView.setCardData(item);
        }
    }
}
