/*
 * Base ListView adapter over a List, where subclasses supply one ViewHolder per row. getView
 * creates a holder only when the recycled row has none, stores it in the row's tag, and rebinds it
 * on every call. BaseViewHolder inflates its row from getLayoutId().
 */
package com.quavatro.ingkee.base.ui.listview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：每行由子类的 ViewHolder 生成，holder 存在行视图的 tag 里复用。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<T> data = new ArrayList<>();

    public ArrayListAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Called only for rows without a reusable holder; viewType comes from getItemViewType, which
     * is 0 unless overridden.
     */
    protected abstract ViewHolder<T> createViewHolder(int viewType, LayoutInflater inflater);

    /**
     * 保存传入的列表本身并刷新；null 当作空。
     */
    public void setData(List<T> list) {
        // The list is kept by reference, so later changes to it need another setData or
        // notifyDataSetChanged.
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder<T> holder;
        // A recycled row whose tag is not a ViewHolder gets a fresh holder and view, since its tag
        // cannot be reused.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = createViewHolder(getItemViewType(position), inflater);
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder<T>) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return convertView;
    }

    public interface ViewHolder<T> {
        View getView();

        void bind(T item, int position);
    }

    /**
     * 由 getLayoutId() 生成行视图的 ViewHolder。
     */
    public abstract static class BaseViewHolder<T> implements ViewHolder<T> {

        protected final View view;

        public BaseViewHolder(LayoutInflater inflater) {
            // getLayoutId runs inside this super constructor, before subclass fields are set, so
            // it must not depend on them.
            view = inflater.inflate(getLayoutId(), null, false);
        }

        public abstract int getLayoutId();

        @Override
        public View getView() {
            return view;
        }

        public View findView(int id) {
            return view.findViewById(id);
        }

        @Override
        public abstract void bind(T item, int position);
    }
}
