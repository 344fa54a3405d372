/*
 * Base class for the panels shown in the chat extension container. The Fragment lifecycle calls
 * fixed hooks in order: initCustomData in onCreate, initView in onCreateView, initListener in
 * onViewCreated, and initData once the fragment is both attached and visible. The host passes in a
 * Handler and an EditText through setChatArguments. Subclasses talk back only by posting Messages
 * on that Handler (what 0 hides, 1 resizes, 5 changes interception), and they may edit the shared
 * text field. onDestroy drops both references so nothing is posted after teardown.
 */
package cn.xiaoneng.chatoperator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.common.XNUIUtils;

/**
 * 信息拓展Fragment
 */

public abstract class BaseChatExtensionFragment extends Fragment implements IChatOperatorEvent {

    /**
     * Bundle key that holds isHidden() across recreation; restoreHiddenStatus reads it back.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    protected static final int USER_TYPE_HUM = 100;
    protected static final int USER_TYPE_ROBOT = 200;

    protected Context mContext;
    protected View mRootView;
    protected Bundle mBundle;
    protected Handler mControlHandler;
    protected EditText mEditTextToControl;
    protected int mUserType = USER_TYPE_HUM;

    protected boolean mViewHasAttached = false;
    /**
     * Stays true while needRefreshData() keeps returning true; once it returns false, initData is
     * not run again on later visibility changes.
     */
    protected boolean mNeedRefreshData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();

        // Runs before onCreateView, so on first creation mContext has not yet been assigned when
        // this hook is called.
        initCustomData(mBundle);
        // Only acts when savedInstanceState is non-null, that is, after recreation.
        restoreHiddenStatus(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initView so subclasses can build views with mContext.
        mContext = inflater.getContext();
        mRootView = initView(inflater, container, savedInstanceState);
        // initView must return a view that already has LayoutParams, either from inflating with a
        // container or set by hand, because the height is written into them.
        ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
        // The value from getContainerHeight goes through XNUIUtils.dip2px; a subclass returning
        // 210 passes 210, and the default 0 passes 0.
        lp.height = XNUIUtils.dip2px(mContext, getContainerHeight());
        mRootView.setLayoutParams(lp);
        return mRootView;
    }

    /**
     * 当所以布局配置完毕，于此时做一些初始化操作
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListener();
    }

    /**
     * 此时才能初始化Context
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks that views exist, so a later setUserVisibleHint(true) may load data.
        mViewHasAttached = true;
        // Falls back to the application context only if onCreateView never set one.
        mContext = mContext == null ? getActivity().getApplicationContext() : mContext;
        if (getUserVisibleHint() && mNeedRefreshData) {
            // The flag is updated before initData runs, so needRefreshData decides whether the
            // next visible event loads data again.
            mNeedRefreshData = needRefreshData();
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers visibility that arrives after attachment; if it arrives earlier,
        // onActivityCreated does the load instead.
        if (isVisibleToUser && mViewHasAttached && mNeedRefreshData) {
            mNeedRefreshData = needRefreshData();
            initData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on the host handler, not only
        // those posted by this fragment.
        if (null != mControlHandler)
            mControlHandler.removeCallbacksAndMessages(null);
        mControlHandler = null;
        mEditTextToControl = null;

        // Subclass cleanup runs after the shared references are cleared, so recycle cannot use
        // mControlHandler or mEditTextToControl.
        recycle();
    }

    /**
     * 设置拓展Fragment的静默改变通道，即和MainView链接的通道
     */
    public final void setChatArguments(int userType, Handler controlHandler, EditText editText) {
        mUserType = userType;
        mControlHandler = controlHandler;
        mEditTextToControl = editText;
    }

    /**
     * 设置为默认高度
     */
    public void requestDefaultContainerHeight() {
        // Asks the host, through message what 1, to restore this fragment's own getContainerHeight
        // value.
        requestContainerHeight(getContainerHeight());
    }

    /**
     * 此Fragment是否可见
     */
    public void onVisiabilityChanged(boolean isVisiable) {

    }

    /**
     * 初始化自定义数据
     */
    protected void initCustomData(Bundle savedInstanceState) {

    }

    /**
     * 初始化View
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化监听器
     */
    protected void initListener() {

    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }

    /**
     * 是否需要重新刷新数据
     */
    protected boolean needRefreshData() {
        // The default reloads on every visible event; return false to load only once.
        return true;
    }

    /**
     * 回收资源
     */
    protected void recycle() {
    }

    /**
     * 所需要展示的容器高度
     */
    protected int getContainerHeight() {
        return 0;
    }

    /**
     * 恢复显隐
     */
    private void restoreHiddenStatus(Bundle savedInstanceState) {
        // Re-applies the saved hide or show state through a committed transaction; a missing key
        // reads as false and shows the fragment.
        if (null != savedInstanceState) {
            boolean hiddeStatus = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (hiddeStatus)
                ft.hide(this);
            else
                ft.show(this);
            ft.commit();
        }
    }

    /**
     * 发送信息给主控制器
     */
    protected final void sendInfoToController(int what, int arg1, int arg2, Object obj) {
        // Does nothing while the handler is null, which is the case before setChatArguments and
        // after onDestroy.
        if (null != mControlHandler) {
            NtLog.i_logic("ChatOperator", "SendInfoToController --- what : " + what + ", arg1 : " + arg1 + ", arg2 : " + arg2 + ", obj : " + obj);
            mControlHandler.sendMessage(Message.obtain(mControlHandler, what, arg1, arg2, obj));
        }
    }

    /**
     * 请求IChatOperator把自己容器的高度改为targetHeight
     */
    protected final void requestContainerHeight(int targetHeight) {
        // Message what 1 carries the requested height in arg1.
        sendInfoToController(1, targetHeight, 0, null);
    }

    /**
     * 请求IChatOperator隐藏所有拓展View
     */
    protected final void requestHide() {
        // Message what 0, with no payload.
        sendInfoToController(0, 0, 0, null);
    }

    /**
     * 请求IChatOperator改变功能键的拦截状态
     */
    protected final void requestInterceptStatusChange(boolean interceptStatus) {
        // The flag is inverted into arg1: true sends 0 and false sends 1.
        sendInfoToController(5, (interceptStatus ? 0 : 1), 0, null);
    }

}
