/*
 * Supplies pages for a banner pager, each page showing one TickerItem's image. The base pager
 * adapter calls createViewHolder for each page. The holder inflates hall_ticker_item, finds the
 * image view in bindViews and loads the item's image in bind. The width and height given to the
 * constructor go to the base class and on to every holder it creates.
 */
package com.wellara.trivia.mainpage.hall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.trivia.R;
import com.wellara.trivia.mainpage.hall.model.TickerItem;
import com.wellara.trivia.util.ImageLoadUtils;
import com.quavatro.ingkee.base.ui.banner.BannerBasePagerAdapter;

public class HallTickerAdapter extends BannerBasePagerAdapter<TickerItem> {

    /**
     * Built once from the activity and shared by every holder this adapter creates.
     */
    private LayoutInflater inflater;

    public HallTickerAdapter(Activity activity, int width, int height) {
        super(width, height);
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    protected BannerBasePagerAdapter.PagerHolder<TickerItem> createViewHolder() {
        // itemWidth and itemHeight are base-class fields, passed to each new holder.
        return new TickerViewHolder(inflater, itemWidth, itemHeight);
    }

    private static class TickerViewHolder extends BannerBasePagerAdapter.PagerHolder<TickerItem> {

        private SimpleDraweeView photoView;

        public TickerViewHolder(LayoutInflater inflater, int width, int height) {
            super(inflater, width, height);
            setImageSize(width, height);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.hall_ticker_item;
        }

        @Override
        protected void bindViews(View mConvertView) {
            // If no view has been inflated, photoView stays null and bind loads into a null
            // target.
            if (convertView != null) {
                photoView = (SimpleDraweeView) convertView.findViewById(R.id.photo_show);
            }
        }

        @Override
        public void bind(TickerItem item, int index) {
            // A null item leaves the previous image in place. If the image fails to load,
            // hall_banner_default is shown instead.
            if (item != null) {
                ImageLoadUtils.loadImageWithFallback(item.getImage(), photoView, R.drawable.hall_banner_default);
            }
        }

        private void setImageSize(int width, int height) {
            // A non-positive size fills the parent instead; for example, width 0 and height 300
            // become MATCH_PARENT by 300 pixels.
            if (width <= 0) {
                width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            if (height <= 0) {
                height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            if (photoView != null) {
                LinearLayout.LayoutParams photoLayoutParams = (LinearLayout.LayoutParams) photoView.getLayoutParams();
                // Creates fresh LayoutParams when the view has none yet. Otherwise the existing
                // params are cast to LinearLayout params and resized in place.
                if (photoLayoutParams == null) {
                    photoLayoutParams = new LinearLayout.LayoutParams(width, height);
                }
                photoLayoutParams.width = width;
                photoLayoutParams.height = height;
                photoView.setLayoutParams(photoLayoutParams);
            }
        }
    }
}
