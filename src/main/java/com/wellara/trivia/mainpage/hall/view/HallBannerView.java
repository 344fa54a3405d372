/*
 * Shows a paged banner strip, sized from the screen width, fed by the banners of a HallCardItem.
 * setCardData stores the card and hands its banners to the base view, and createAdapter builds a
 * HallTickerAdapter with the computed size. onItemClick looks the tapped position up in that same
 * stored list before opening a web page.
 */
package com.wellara.trivia.mainpage.hall.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.wellara.trivia.R;
import com.wellara.trivia.mainpage.hall.adapter.HallTickerAdapter;
import com.wellara.trivia.mainpage.hall.model.HallCardItem;
import com.wellara.trivia.mainpage.hall.model.TickerItem;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;
import com.quavatro.ingkee.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.ingkee.base.ui.banner.BaseBannerView;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

public class HallBannerView extends BaseBannerView<TickerItem> {

    private HallCardItem cardData;
    private int screenWidth;

    public HallBannerView(Context context) {
        super(context);
    }

    @Override
    protected int getReallyHeight() {
        // Stores screenWidth as a side effect. The height is width divided by 2.5, so a 1080 px
        // wide screen gives 432.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        return (int)(screenWidth*1.0f/2.5f);
    }

    @Override
    protected BannerBasePagerAdapter createAdapter() {
        // Arguments are evaluated left to right, so the width passed is the value from the last
        // getReallyHeight call. The cast needs the view to be created with an Activity context.
        return new HallTickerAdapter((Activity) getContext(),screenWidth,getReallyHeight());
    }

    @Override
    public void onItemClick(View v, int position) {
        // Guards against a missing card, an empty list, a missing context and a position outside
        // 0..size-1 before indexing.
        if (cardData != null && !CollectionUtils.isEmpty(cardData.banners) && getContext() != null
                && position >= 0 && position < cardData.banners.size()) {
            TickerItem item = cardData.banners.get(position);
            if (item != null) {
                // Builds the parameter from the tapped item's title and link fields.
                WebKitParam kep = new WebKitParam();
                kep.setUrl(item.getTitle());
                kep.setToken(item.getLink());
                WebActivity.openLink(getContext(), kep, false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hall_ticker;
    }

    public void setCardData(HallCardItem cardData) {
       // A null card is still stored, but setData is skipped, so the base view keeps its previous
       // banners.
       this.cardData = cardData;
        if(this.cardData != null){
            setData(this.cardData.banners);
        }
    }
}
