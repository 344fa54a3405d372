/*
 * Base for presenters that are also Android Handlers and keep their view only through a weak
 * reference, so a lingering presenter or pending message does not keep the view alive; getView
 * yields the view only while isViewAttached holds.
 */
package cn.xiaoneng.inputguide.baseimpl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.xiaoneng.base.BasePresenter;
import cn.xiaoneng.base.BaseView;

import java.lang.ref.WeakReference;

public abstract class BasePresenterImpl<V extends BaseView> extends Handler implements BasePresenter {

    private WeakReference<V> mViewRef;
    protected Context mContext;

    public BasePresenterImpl(Context context, V view) {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // this form must be created on a thread that has one.
        super();
        mContext = context;
        attachView(view);
    }


    public BasePresenterImpl(Context context, V view, Looper looper) {
        super(looper);
        mContext = context;
        attachView(view);
    }

    /**
     * 建立连接
     *
     * @param view prop
     */
    public final void attachView(V view) {
        mViewRef = new WeakReference<>(view);
    }

    /**
     * 断开通信
     */
    public final void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    /**
     * 判断是否已连接
     *
     * @return
     */
    public final boolean isViewAttached() {
        // False both after detachView and after the view was garbage collected.
        return mViewRef != null && mViewRef.get() != null;
    }

    /**
     * 外部获取view 实例
     *
     * @return
     */
    protected final V getView() {
        return isViewAttached() ? mViewRef.get() : null;
    }

}
