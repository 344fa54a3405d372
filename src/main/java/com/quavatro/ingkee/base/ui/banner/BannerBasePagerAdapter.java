/*
 * Keeps its own copy of the item list and, in instantiateItem, asks the subclass for a fresh
 * holder for each page. It adds that holder's view to the pager container and returns the view as
 * the page key, which isViewFromObject and destroyItem rely on. Because getItemPosition always
 * answers POSITION_NONE, each setData call makes the ViewPager drop every page and rebuild them
 * all.
 */
package com.quavatro.ingkee.base.ui.banner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 横幅 ViewPager 的适配器：每页由子类的 PagerHolder 生成并绑定数据，页面点击交给 OnItemClickListener。
 */
public abstract class BannerBasePagerAdapter<T> extends PagerAdapter {

    /**
     * The page size is given at construction and stored only for subclasses to read.
     */
    protected int itemWidth;
    protected int itemHeight;
    private List<T> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public BannerBasePagerAdapter(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    protected abstract PagerHolder<T> createViewHolder();

    /**
     * 复制一份数据并刷新；null 当作空。
     */
    public void setData(List<T> list) {
        // Copying means later changes to the caller's list do not reach the pager until setData is
        // called again.
        items = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        PagerHolder<T> holder = createViewHolder();
        View view = holder.convertView;
        // Binding happens before the view is added, and position indexes the copied list, so it
        // must be below getCount().
        holder.bind(items.get(position), position);
        // The listener captures this page's position, e.g. tapping the third page reports 2; since
        // every page is rebuilt after setData, the captured index matches the current list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    /**
     * 数据变化后让 ViewPager 重建所有页面。
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * 一页的视图：由 getLayoutId() 生成 convertView，再交给 bindViews 找控件。
     */
    public abstract static class PagerHolder<T> {

        protected View convertView;

        public PagerHolder(LayoutInflater inflater, int width, int height) {
            // getLayoutId() and bindViews() run from this constructor, before the subclass's own
            // field initialisers, so they should not rely on subclass fields.
            convertView = inflater.inflate(getLayoutId(), null, false);
            bindViews(convertView);
        }

        protected abstract int getLayoutId();

        protected abstract void bindViews(View convertView);

        public abstract void bind(T item, int index);
    }
}
