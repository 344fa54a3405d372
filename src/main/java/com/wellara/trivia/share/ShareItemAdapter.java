/*
 * Turns a list of share-type strings such as "weixin" or "qq" into cells of icon plus title,
 * inflated from share_items_cell. onBindViewHolder routes through bindItem, which guards the
 * position and null entries before calling the holder's bindData. Every bind reads the adapter
 * fields status, iconSize and itemTopMargin, so each setter calls notifyDataSetChanged to redraw
 * all cells with the new value. A click on a cell hands the cell view, and the type last bound to
 * it, to the registered ItemClickListener.
 */
package com.wellara.trivia.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.utils.ContextUtils;

import java.util.List;

public class ShareItemAdapter extends BaseRecyclerAdapter {

    /**
     * Picks the title colour in bindData. "normal" and "screen_shot" share one colour, "fail" has
     * its own, and any other value gets a third.
     */
    private String status = "normal";
    /**
     * Square icon size written into LayoutParams, so it is in pixels; 0 means leave the layout's
     * size untouched.
     */
    private int iconSize = 0;
    /**
     * Title top margin in pixels, written into the title's LayoutParams; 0 keeps the layout's
     * margin.
     */
    private int itemTopMargin = 0;
    private ItemClickListener itemClickListener;

    public ShareItemAdapter(Context context) {
        super(context);
    }

    /**
     * ShareItemsView's form: the type picks the title colour (see status); null keeps "normal".
     */
    public ShareItemAdapter(Context context, String type) {
        super(context);
        if (type != null) {
            status = type;
        }
    }

    /**
     * Ignores null without a refresh. Any non-null type is stored, even an unknown one, which
     * selects the fallback colour, and then all cells are rebound.
     */
    public void setType(String type) {
        if (type != null) {
            status = type;
            notifyDataSetChanged();
        }
    }

    /**
     * The item width is the icon's size (square); 0 keeps the layout's.
     */
    public void setItemWidth(int itemWidth) {
        iconSize = itemWidth;
        notifyDataSetChanged();
    }

    public int getItemWidth() {
        return iconSize;
    }

    /**
     * The spacing between icon and title (the title's top margin); 0 keeps the layout's.
     */
    public void setItemSpacing(int itemSpacing) {
        itemTopMargin = itemSpacing;
        notifyDataSetChanged();
    }

    @Override
    public BaseRecycleViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new BaseHolder(inflater.inflate(R.layout.share_items_cell, parent, false));
    }

    /**
     * Binds only when the list is non-null and non-empty, the position lies inside it and the
     * entry is non-null. Otherwise the holder is not touched and keeps whatever it last showed.
     */
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        List<String> imList = getData();
        if (imList != null && imList.size() != 0) {
            if (position > imList.size() - 1) {
                return;
            }
            String data = imList.get(position);
            if (data != null) {
                holder.bindData(data, position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made in onCreateHolder is a BaseHolder, a BaseRecycleViewHolder subclass,
        // which this cast relies on.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the clicked cell view and its share type. The type is null if the cell was never
     * bound, and empty if it shows a blank entry.
     */
    public interface ItemClickListener {
        void onItemClick(View view, String shareType);
    }


    class BaseHolder extends BaseRecycleViewHolder<String> {
        private ImageView iconView;
        private TextView titleView;
        /**
         * Updated on each bind and read at click time, so a recycled holder reports the type it
         * currently shows.
         */
        private String shareType;

        public BaseHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_text);
            // Registered once per holder. The listener field is read at click time, so a listener
            // set after the cells exist still receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(itemView, shareType);
                    }
                }
            });
        }

        @Override
        public void bindData(String data, int position) {

            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();

            if (layoutParams != null) {

                // Resizes only when a non-zero size differs from the current width, and sets both
                // width and height to keep the icon square. For iconSize 120 and a layout width of
                // 96, both become 120.
                if (layoutParams.width != iconSize && iconSize != 0) {
                    layoutParams.width = iconSize;
                    layoutParams.height = iconSize;
                    iconView.setLayoutParams(layoutParams);
                }

            }

            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            if (titleParams != null) {
                // Same rule as the icon: zero spacing leaves the layout's margin; otherwise the
                // new top margin is set and setLayoutParams requests a relayout.
                if (titleParams.topMargin != itemTopMargin && itemTopMargin != 0) {

                    titleParams.topMargin = itemTopMargin;

                    titleView.setLayoutParams(titleParams);

                }
            }

            shareType = data;
            // The colour depends only on the adapter-wide status, not on the item, so all cells
            // share one colour.
            if ("normal".equals(status) || "screen_shot".equals(status)) {
                titleView.setTextColor(ContextUtils.getResources().getColor(R.color.color_849195));

            } else if ("fail".equals(status)) {
                titleView.setTextColor(ContextUtils.getResources().getColor(R.color.inke_color_127));

            } else {

                titleView.setTextColor(ContextUtils.getResources().getColor(R.color.inke_color_12));

            }


            // INVISIBLE rather than GONE keeps the blank cell's space in the layout.
            if (TextUtils.isEmpty(shareType)) {
                iconView.setVisibility(View.INVISIBLE);
                titleView.setText("");
            } else {

                // Reset to VISIBLE because a recycled holder may have been hidden by an earlier
                // empty or unknown entry.
                iconView.setVisibility(View.VISIBLE);
                // Maps each known type to its icon and title string; an unknown type is shown like
                // an empty one.
                switch (shareType) {
                    case "weixin":
                        iconView.setImageResource(R.drawable.icon_share_wx);
                        titleView.setText(ContextUtils.getString(R.string.share_wx));
                        break;
                    case "weixin_circle":
                        iconView.setImageResource(R.drawable.icon_share_wxcircle);
                        titleView.setText(ContextUtils.getString(R.string.share_wxcircle));
                        break;
                    case "weibo":

                        iconView.setImageResource(R.drawable.icon_share_sina);
                        titleView.setText(ContextUtils.getString(R.string.share_sina));

                        break;
                    case "qq":

                        iconView.setImageResource(R.drawable.icon_share_qq);
                        titleView.setText(ContextUtils.getString(R.string.share_qq));

                        break;
                    case "qq_zone":

                        iconView.setImageResource(R.drawable.icon_share_qq_zone);
                        titleView.setText(ContextUtils.getString(R.string.share_qq_zone));
                        break;
                    default:
                        iconView.setVisibility(View.INVISIBLE);
                        titleView.setText("");
                        break;
                }
            }
        }
    }

}
