/*
 * Shows a horizontal RecyclerView of share-platform items; ShareItemAdapter reports item clicks,
 * and this view passes the platform key on to the registered OnShareListener. Callers feed the
 * list through setData, size items with setItemSpacing, and choose spacing with setGap or
 * setDivideGap. The inner Decoration reads that spacing when computing item offsets. setData and
 * setItemSpacing dereference adapter, so they need initView to have run first.
 */
package com.wellara.trivia.share;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.view.CustomBaseViewFrameLayout;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.ui.recycleview.SafeLinearLayoutManager;

import java.util.List;

public class ShareItemsView extends CustomBaseViewFrameLayout implements ShareItemAdapter.ItemClickListener {
    private RecyclerView recyclerView;
    private ShareItemAdapter adapter;
    private String shareType;
    private int gap = 0;
    /**
     * Upper clamp for gap; setGap and setDivideGap never store more than 30dp.
     */
    private final int maxGap = DimenUtil.dp2px(getContext(), 30.0F);
    /**
     * When true, the first and last items get a doubled outer margin, so the edges match the space
     * between two neighbours (gap on each side).
     */
    private boolean divideMode = false;

    public ShareItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareItemsView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_items;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) this.findViewById(R.id.rl_view);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new Decoration(this.getContext()));
        // The adapter receives shareType as it is at this moment; later changes reach it through
        // setType.
        adapter = new ShareItemAdapter(getContext(), this.shareType);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(View view, String type) {
        // Clicks are dropped when no listener is set.
        if (shareListener != null)
            shareListener.onPlatformSelected(type);
    }

    public void setType(String shareType) {
        this.shareType = shareType;
        if (adapter != null)
            adapter.setType(shareType);
    }

    public void setData(List<String> platforms) {
        adapter.setData(platforms);
        adapter.notifyDataSetChanged();
    }

    public void setItemSpacing(int itemWidth, int itemSpacing) {
        adapter.setItemWidth(itemWidth);
        adapter.setItemSpacing(itemSpacing);
    }

    /**
     * Returns the configured item width if one was set. Otherwise it measures a throwaway holder
     * with 0 specs, which means unspecified, to get its natural width. Returns 0 when there is no
     * adapter.
     */
    public int getItemWidth() {
        int width = 0;
        if (this.adapter != null) {
            if (this.adapter.getItemWidth() != 0)
                return this.adapter.getItemWidth();

            RecyclerView.ViewHolder viewHolder = this.adapter.createItemHolder(this, 0);
            View tempItemView = viewHolder.itemView;
            tempItemView.measure(0, 0);

            width = tempItemView.getMeasuredWidth();
        }
        return width;
    }

    /**
     * Clamps into [0, maxGap] and turns edge margins off; for example, a 40dp request is stored as
     * 30dp.
     */
    public void setGap(int gap) {
        this.gap = gap;
        if (this.gap > maxGap) this.gap = maxGap;
        if (this.gap < 0) this.gap = 0;

        this.divideMode = false;
    }

    public void setDivideGap(int gap) {
        this.gap = gap;
        if (this.gap > maxGap) this.gap = maxGap;
        if (this.gap < 0) this.gap = 0;

        this.divideMode = true;
    }

    private class Decoration extends RecyclerView.ItemDecoration {
        public Decoration(Context context) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (adapter == null) return;
            int position = parent.getChildAdapterPosition(view);
            // NO_POSITION (-1), which a view being removed can report, is skipped and leaves the
            // offsets at zero.
            if (position < 0 || position > adapter.getItemCount()) return;

            // A single item takes this branch, so it gets a doubled left edge in divide mode but
            // only gap on its right.
            if (position == 0) {
                outRect.left = divideMode ? gap * 2 : 0;
                outRect.right = gap;
            } else if (position == adapter.getItemCount() - 1) {
                outRect.left = gap;
                outRect.right = divideMode ? gap * 2 : 0;
            } else {
                outRect.left = gap;
                outRect.right = gap;
            }
        }
    }

    private OnShareListener shareListener;

    public void setOnShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public interface OnShareListener {
        void onPlatformSelected(String platform);
    }
}
