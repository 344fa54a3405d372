/*
 * Base for models that hold their presenter only through a weak reference, so the model never
 * keeps the presenter alive; subclasses supply run() and reach the presenter via getBridge, which
 * the constructor wires up and releaseBridge cuts.
 */
package cn.xiaoneng.inputguide.baseimpl;

import cn.xiaoneng.base.BaseModel;
import cn.xiaoneng.base.BasePresenter;

import java.lang.ref.WeakReference;

public abstract class BaseModleImpl<P extends BasePresenter> implements BaseModel, Runnable{



    private WeakReference<P> mPresenterRef;

    public BaseModleImpl(P presenter){
        addBridge(presenter);
    }

    /**
     * 建立连接
     *
     * @param presenter prop
     */
    public final void addBridge(P presenter) {
        mPresenterRef = new WeakReference<>(presenter);
    }

    /**
     * 断开通信
     */
    public final void releaseBridge() {
        if (mPresenterRef != null) {
            mPresenterRef.clear();
            mPresenterRef = null;
        }
    }

    /**
     * 外部获取BridgePresenter实例
     *
     * @return
     */
    protected final P getBridge() {
        // Returns null once releaseBridge has run or the presenter has been collected, so callers
        // must check.
        return mPresenterRef != null ? mPresenterRef.get() : null;
    }


}
