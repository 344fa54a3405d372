/*
 * The constructor does all the set-up: it sizes the view, inflates the subclass layout, finds or
 * creates a pager, and attaches the adapter with this view registered for page clicks. Subclasses
 * supply the layout, the height and the adapter through abstract methods that are called during
 * this super construction.
 */
package com.quavatro.ingkee.base.ui.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 横幅控件：把 getLayoutId() 的布局放进来，用其中的第一个 ViewPager（没有则在代码里建一个）
 * 显示 createAdapter() 的页面，高度为 getReallyHeight()。页面点击回调 onItemClick。
 */
public abstract class BaseBannerView<T> extends FrameLayout implements BannerBasePagerAdapter.OnItemClickListener {

    private ViewPager viewPager;
    private BannerBasePagerAdapter<T> adapter;

    public BaseBannerView(Context context) {
        super(context);
        // getReallyHeight() runs inside the constructor, before the subclass's fields are
        // initialised, so its value should not depend on them.
        int height = getReallyHeight();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Inflated with this view as parent but not attached, so the layout root's params are
        // built as FrameLayout params before addView.
        View content = LayoutInflater.from(context).inflate(getLayoutId(), this, false);
        addView(content);
        // A depth-first search through the inflated tree; the first ViewPager found in child order
        // is used.
        viewPager = findPager(content);
        if (viewPager == null) {
            viewPager = new ViewPager(context);
            // The fallback pager is added after the inflated content, so it is drawn on top of it
            // at the same height.
            addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
        adapter = createAdapter();
        adapter.setOnItemClickListener(this);
        viewPager.setAdapter(adapter);
    }

    protected abstract int getReallyHeight();

    protected abstract BannerBasePagerAdapter createAdapter();

    protected abstract int getLayoutId();

    /**
     * 第 position 页被点击。默认不处理。
     */
    @Override
    public void onItemClick(View v, int position) {
    }

    /**
     * 换成新数据，回到第一页。
     */
    public void setData(List<T> data) {
        adapter.setData(data);
        // Passing false jumps to the first page without the scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        // Null when neither the view nor any of its descendants is a ViewPager.
        return null;
    }
}
