/*
 * A ListView that listens to its own scrolling and watches touches for pull-to-refresh. A downward
 * drag of more than 50 pixels, released while the first row is visible, calls onRefresh if more
 * history is allowed and no refresh is running. The refreshing flag stays set until the owner
 * calls onRefreshComplete, so each load must end with that call or no later refresh fires.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Message list: pulling down at the top (when more history exists) asks the OnRefreshListener
 * for older messages; it also tells whether the list is scrolling.
 */
public class XNListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    /**
     * Starts true, so a refresh can fire before setHasMoreStatus is first called.
     */
    private boolean hasMore = true;
    private boolean refreshing;
    private boolean scrolling;
    private float downY;

    public XNListView(Context context) {
        super(context);
        // Each constructor registers the list as its own scroll listener; a later outside
        // setOnScrollListener replaces it and isScrolling stops updating.
        setOnScrollListener(this);
    }

    public XNListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public XNListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    /**
     * @param show  whether the "load more" header may show
     * @param more  whether older messages remain
     */
    public void setHasMoreStatus(boolean show, boolean more) {
        // Both must be true, so setHasMoreStatus(true, false) blocks further refreshes.
        this.hasMore = show && more;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: a press at y=100 released at y=160 moves 60 pixels, more than 50, and
                // qualifies.
                if (ev.getY() - downY > 50 && getFirstVisiblePosition() == 0 && hasMore && !refreshing
                        && refreshListener != null) {
                    // Set before the callback, so no second release fires until onRefreshComplete.
                    refreshing = true;
                    refreshListener.onRefresh();
                }
                break;
            default:
                break;
        }
        // Every event still reaches the list, so normal scrolling goes on beside the refresh
        // check.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle state, touch scrolling or a fling, counts as scrolling.
        scrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
