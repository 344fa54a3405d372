/*
 * Base FrameLayout whose constructor inflates the subclass's layout into itself and then calls
 * initView. A getLayoutId of -1 skips both steps.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Custom基类
 *    子类自定义View 可以继承 CustomBaseViewFrameLayout
 */

public abstract class CustomBaseViewFrameLayout extends FrameLayout {
    public LayoutInflater inflater;

    public CustomBaseViewFrameLayout(Context context) {
        this(context, null);
    }

    /**
     * initView runs inside this superclass constructor, before the subclass's field initializers.
     * Any field with an initializer is therefore reassigned after initView, so fields bound in
     * initView must have none.
     */
    public CustomBaseViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        if (getLayoutId() != -1) {
            inflater.inflate(getLayoutId(), this);
            initView();
        }
    }

    protected abstract void initView();


    protected abstract int getLayoutId();


}
