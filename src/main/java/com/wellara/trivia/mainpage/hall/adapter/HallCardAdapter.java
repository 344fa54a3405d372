/*
 * Feeds the hall RecyclerView with HallCardItem rows and picks a holder for each row by its
 * node_type string. getItemViewType maps the type string to 1–4, onCreateHolder builds the
 * matching holder for that number, and onBindViewHolder goes through bindHolder, which hands the
 * row to the holder's bind. All of these read the same list from the base adapter's getData.
 * findLiveIndex and findLiveItem search that list for the first live row.
 */
package com.wellara.trivia.mainpage.hall.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.wellara.trivia.mainpage.hall.holder.HallBannerHolder;
import com.wellara.trivia.mainpage.hall.holder.HallGame1Holder;
import com.wellara.trivia.mainpage.hall.holder.HallGame2Holder;
import com.wellara.trivia.mainpage.hall.holder.HallLiveHolder;
import com.wellara.trivia.mainpage.hall.model.HallCardItem;
import com.quavatro.ingkee.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.util.Arrays;
import java.util.List;

public class HallCardAdapter extends BaseRecyclerAdapter {

    /**
     * Lists the four node_type strings that getItemViewType recognises, in the same order as their
     * view-type numbers 1 to 4.
     */
    public static final List<String> nodeTypes = Arrays.asList("banner","live","game1","game2");
    /**
     * Kept for the live and game holders, which need an Activity to start screens on click. The
     * banner holder gets only the inflater.
     */
    protected Activity activity;

    public HallCardAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public BaseRecycleViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // A view type outside 1–4 falls to default and leaves the holder null.
        BaseRecycleViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = HallBannerHolder.create(this.inflater, parent);
                break;
            case 2:
                holder = HallLiveHolder.create(this.inflater, parent, activity);
                break;
            case 3:
                holder = HallGame1Holder.create(this.inflater, parent, activity);
                break;
            case 4:
                holder = HallGame2Holder.create(this.inflater, parent, activity);
                break;
            default:

                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        HallCardItem item = (HallCardItem) this.getItem(position);
        // A null row, an empty node_type or an unknown one gives -1; for example "live" gives 2
        // and "video" gives -1. The switch is case-sensitive, so "Live" gives -1 here but is still
        // matched by the equalsIgnoreCase searches below.
        int row = -1;
        if (item != null && !TextUtils.isEmpty(item.node_type)) {
            switch (item.node_type) {
                case "banner":
                    row = 1;
                    break;
                case "live":
                    row = 2;
                    break;
                case "game1":
                    row = 3;
                    break;
                case "game2":
                    row = 4;
                    break;
                default:
                    row = -1;
                    break;
            }
        }
        return row;
    }

    /**
     * Returns the position of the first row whose node_type is "live", ignoring case. Returns -1
     * when the list is null, empty or has no such row.
     */
    public int findLiveIndex() {
        int index = -1;
        if (!CollectionUtils.isEmpty(this.getData())) {
            List<HallCardItem> list = this.getData();
            int listSize = list.size();

            for (int i = 0; i < listSize; i++) {
                HallCardItem item = list.get(i);
                if (item != null
                        && "live".equalsIgnoreCase(item.node_type)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public HallCardItem findLiveItem() {
        if (CollectionUtils.isEmpty(this.getData())) {
            return null;
        }
        List<HallCardItem> list = this.getData();
        HallCardItem item = null;
        int listSize = list.size();

        for (int i = 0; i < listSize; i++) {
            item = list.get(i);
            if (item != null
                    && "live".equalsIgnoreCase(item.node_type)) {
                break;
            }
            // Reset on each miss, so a loop that ends without a match returns null rather than the
            // last row.
            item = null;
        }

        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((BaseRecycleViewHolder) holder, position);
    }

    public void bindHolder(BaseRecycleViewHolder holder, int index) {
        List<HallCardItem> list = this.getData();
        // An empty list or a position at or past the end binds null, and every hall holder's bind
        // returns early on null.
        HallCardItem item = (CollectionUtils.isEmpty(list) || index >= list.size())
                ? null
                : list.get(index);
        holder.bind(item, index);
    }

    @Override
    public int getItemCount() {
        List<HallCardItem> list = getData();
        // Null data counts as zero rows.
        return (list == null) ? 0 : list.size();
    }
}
