/*
 * Abstract LinearLayout base for chat item views. Every constructor routes to onCreate, which
 * inflates the subclass's initLayout() into this view, tags the view with that layout id and
 * caches the global utility.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

public abstract class BaseView extends LinearLayout {
    public Context context;
    public MsgTools msgTools;
    public GlobalUtil globalUtil;
    public BaseView(Context context) {
        super(context);
        this.onCreate(context);
    }

    /**
     * Only this constructor sets msgTools, and it does so before onCreate; the other constructors
     * leave msgTools null.
     */
    public BaseView(Context context, MsgTools msgTools) {
        super(context);
        this.msgTools = msgTools;
        this.onCreate(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.onCreate(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.onCreate(context);
    }

    /**
     * Runs from the super constructor, before any subclass field initializers. A subclass that
     * overrides it and sets its own fields must not give those fields initial values, or the
     * values will be reset afterwards.
     */
    public void onCreate(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(this.initLayout(), this);
        this.setTag(initLayout());
        globalUtil= GlobalUtilFactory.getGlobalUtil();
    }

    /**
     * Called twice in each onCreate, so it must return the same layout id every time.
     */
    protected abstract int initLayout();
}
