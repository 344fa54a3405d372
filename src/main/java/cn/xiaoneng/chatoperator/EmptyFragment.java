/*
 * Placeholder extension panel with nothing to show: it reports a container height of 0, builds a
 * zero-sized plain View, and leaves every hook empty.
 */
package cn.xiaoneng.chatoperator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 空的拓展Fragment
 */

public class EmptyFragment extends BaseChatExtensionFragment {

    @Override
    protected void initCustomData(Bundle savedInstanceState) {

    }

    /**
     * 所需要展示的容器高度
     */
    @Override
    public int getContainerHeight() {
        // The base class passes this 0 to dip2px when it sizes the root view.
        return 0;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is already set from the inflater, and the explicit LayoutParams meet the base
        // onCreateView, which writes the height into them.
        View view = new View(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(0,0));
        return view;
    }

    @Override
    protected void initListener() {

    }

    /**
     * 初始化数据
     */
    protected void initData()
    {

    }

    /**
     * 回收资源
     */
    protected void recycle() {
    }
}
