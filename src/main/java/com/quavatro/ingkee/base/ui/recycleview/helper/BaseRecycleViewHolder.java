/*
 * RecyclerView holder base with overridable bind hooks and shortcuts to the item view's children
 * and context.
 */
package com.quavatro.ingkee.base.ui.recycleview.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder 基类。子类覆盖 bind 或 bindData 其中之一：bind 默认转给 bindData，bindData 默认什么也不做。
 */
public class BaseRecycleViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseRecycleViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Overriding bind bypasses bindData unless the override calls super.
     */
    public void bind(T item, int position) {
        bindData(item, position);
    }

    public void bindData(T item, int position) {
    }

    /**
     * 该条目是否可被选中；不可选中的条目（如横幅）覆盖为 false。
     */
    protected boolean isSelectable() {
        return true;
    }

    public View findView(int id) {
        // Searches only within this row's view.
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
