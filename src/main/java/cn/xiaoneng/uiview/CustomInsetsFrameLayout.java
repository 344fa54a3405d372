/*
 * Frame layout that records the left, top and right system window insets and strips them before
 * passing the insets on, so only the bottom inset reaches the framework's handling. It also
 * reports height changes to a listener as keyboard shown or hidden. Insets are recorded in two
 * ways: fitSystemWindows on KitKat and later, and onApplyWindowInsets on KitKat Watch and later.
 * Both write the same array that getInsets returns.
 */
package cn.xiaoneng.uiview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public final class CustomInsetsFrameLayout extends FrameLayout {
    /**
     * Indices 0, 1 and 2 hold left, top and right in pixels. Index 3 is never written and stays 0.
     */
    private int[] mInsets = new int[4];
    private ViewChangeListener listener;

    public CustomInsetsFrameLayout(Context context) {
        super(context);
    }

    public CustomInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final int[] getInsets() {
        return mInsets;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mInsets[0] = insets.left;
            mInsets[1] = insets.top;
            mInsets[2] = insets.right;
            // Zeroing these sides leaves only the bottom value for super to handle.
            insets.left = insets.top = insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mInsets[0] = insets.getSystemWindowInsetLeft();
            mInsets[1] = insets.getSystemWindowInsetTop();
            mInsets[2] = insets.getSystemWindowInsetRight();
            // Keeps only the bottom system inset before calling super. For example, insets
            // 0,63,0,126 become 0,0,0,126.
            insets = insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
            insets=super.onApplyWindowInsets(insets);
        }
        // Below KitKat Watch the insets go back unchanged and super is not called.
        return insets;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&listener!=null){
            //检测到有修改
            int dy=oldh-h;      //输入发生了变化
            if (dy>0){
                //显示键盘
                listener.inputShow(true);
            }else{
                //关闭键盘
                listener.inputShow(false);
            }
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Only one listener is kept. Without one, onSizeChanged reports nothing.
     */
    public void setViewChaneListener(ViewChangeListener listener) {
        this.listener = listener;
    }

    public interface ViewChangeListener{
        void inputShow(boolean isShow);
    }
}
