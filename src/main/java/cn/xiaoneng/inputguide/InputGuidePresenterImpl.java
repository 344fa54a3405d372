/*
 * Decides when to fetch input guides and delivers the results to the view. A content change must
 * pass two static switches and a minimum-length check. checkFrequency then picks an immediate
 * request or one delayed by TIME_INTERVAL, and each request is a new InputGuideModelImpl posted to
 * this handler. Results come back through onGuideResult and are kept only if their keyword still
 * equals the edit text. They travel as message 13 to handleMessage, which updates the view on the
 * handler's thread.
 */
package cn.xiaoneng.inputguide;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.xiaoneng.inputguide.InputGuideContract.InputGuideModel;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuidePresenter;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuideView;
import cn.xiaoneng.inputguide.baseimpl.BasePresenterImpl;
import cn.xiaoneng.inputguide.net.NetCallback;
import cn.xiaoneng.inputguide.net.NetResponse;
import cn.xiaoneng.inputguide.net.NetUtil;
import cn.xiaoneng.utils.NtLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Presenter 的方法一般无需修改, 不在使用抽象类, 父类需要修改的地方一般已经暴露在 InputGuideContract 的 InputGuidePresenter 接口类中.
 */
public class InputGuidePresenterImpl extends BasePresenterImpl<InputGuideView> implements InputGuidePresenter<InputGuideModel, InputGuideView> {
    /* 引导总开关, 是否可以在 Presenter 主动向服务器发起请求的最终控制符 */
    private static boolean mEnableInputGuideServer = false;
    /* 引导局部开关 (与 mEnableInputGuideServer 的与逻辑确定是否可主动向服务器获取数据) */
    private static boolean mEnableInputGuideLocal = true;
    /* 用于保存最近一次发送消息的时间计算, 用以实现自动频率 */
    private long mLastSendTimeMillis;

    public InputGuidePresenterImpl(Context context, InputGuideView inputGuideView) {
        super(context, inputGuideView);

        // Both constructors start the enable request, and its outcome is logged.
        getEnableFromServer();
    }

    public InputGuidePresenterImpl(Context context, InputGuideView inputGuideView, Looper backgroundThreadLooper) {
        super(context, inputGuideView, backgroundThreadLooper);

        getEnableFromServer();
    }

    /**
     * Static, so it changes the local switch for every presenter instance; it is the same field
     * that setEnableInputGuideLocal writes.
     */
    public static void toggleEnableInputGuideLocal(boolean enable) {
        mEnableInputGuideLocal = enable;
    }

    public static boolean isEnableInputGuideLocal() {
        return mEnableInputGuideLocal;
    }



    /**
     * InputGuideView 的接收数据回调处理中
     */
    @Override
    public void handleMessage(Message msg) {

        // Code 13 is the one onGuideResult posts, and other codes are ignored.
        switch (msg.what) {
            case 13:
                /* 对于指定的消息进行对应的处理就可以 */
                notifyGuideList((InputGuideBean) msg.obj);
                break;
        }
    }


    /* 当用户指定Presenter的开和关后在这里执行时调用 */
    @Override
    public void setEnableInputGuideLocal(boolean enable) {
        mEnableInputGuideLocal = enable;
    }


    /**
     * 输入框有新内容传入后, 通过此方法判断是否需要发起输入引导请求,
     * 并根据发送频率立即或延时发起请求.
     */
    @Override
    public void onEditContentChanged(String keyword) {

        NtLog.e_logic("PresenterKeyword : " + keyword);

        if (checkEnableInputGuide() && !checkKeywordInvalid(keyword)) {
            if (checkFrequency()) {
                requestGuideAtOnce(keyword);
            } else {
                // removeCallbacksAndMessages(null) drops every pending model and undelivered
                // message on this handler, so only the newest throttled keyword is requested.
                removeCallbacksAndMessages(null);
                requestGuideDelayed(keyword, TIME_INTERVAL);
            }
        }
    }

    @Override
    public void onGuideResult(InputGuideBean bean) {

        NtLog.e_ui("InputGuide pi update");

        if (bean != null && bean.getGuideList() != null && checkGuideValid(bean.getKeyword())) {
            // onGuideResult may be called off the handler's thread, and posting message 13 moves
            // the view update onto the handler's thread.
            sendMessage(Message.obtain(this, 13, bean));
        }
    }

    /**
     * 用于在初始化阶段异步请求是否启用输入引导功能.
     * 只在构造函数中有调用.
     */
    private void getEnableFromServer() {
        NetUtil.get("", new HashMap<String, String>(), new NetCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                NtLog.i_logic("InputGuide, Request enabled response succeeded, result: " + response.string());

                try {
                    JSONObject rootObject = new JSONObject(response.string());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(NetResponse response) {
                if (response.e() != null) {
                    NtLog.e_logic("InputGuide, Request enabled exception: " + response.e());
                } else {
                    NtLog.e_logic("InputGuide, Request enabled response failed, code: " + response.code());
                }
            }
        });
    }

    private boolean checkEnableInputGuide() {
        return mEnableInputGuideServer && mEnableInputGuideLocal;
    }

    private boolean checkKeywordInvalid(String keyword) {
        // Length is counted after trimming: " a " (1) is rejected, while " ab " (2) passes.
        return keyword == null || TextUtils.getTrimmedLength(keyword) < InputGuidePresenter.MIN_KEYWORD_LENGTH;
    }

    /**
     * 此方法完成了根据时间间隔"自动判断"的功能
     */
    private boolean checkFrequency() {
        long currentTimeMillis = System.currentTimeMillis();
        boolean isBelowLimit;

        // mLastSendTimeMillis starts at 0, so the first check returns true. The stored time
        // advances only when the check returns true. abs keeps a clock moved backwards inside the
        // window.
        if (Math.abs(currentTimeMillis - mLastSendTimeMillis) >= TIME_INTERVAL) {
            // 记录本次执行发送消息请求的时间, 等待比较
            mLastSendTimeMillis = currentTimeMillis;
            // For example, a check at 10,000 ms after one at 5,000 passes and stores 10,000. A
            // check at 11,500 then fails with a gap of 1,500 and is delayed, and one at 13,200
            // passes.
            isBelowLimit = true;
        } else {
            isBelowLimit = false;
        }

        return isBelowLimit;
    }

    private void requestGuideAtOnce(String keyword) {
        requestGuideDelayed(keyword, 0);
    }

    private void requestGuideDelayed(String keyword, long delay) {
        /* 发送 InputGuideModelImpl 去异步请求输入辅助数据 */
        InputGuideModelImpl model = new InputGuideModelImpl(this, keyword);

        // A delay of 0 still goes through the handler queue, so even the immediate path runs the
        // model's run() later on the handler's thread.
        postDelayed(model, delay);
    }

    private boolean checkGuideValid(String originKeyword) {
        // 只接受与当前输入框内容一致的结果
        return TextUtils.equals(originKeyword, getEditContent());
    }



    /* 屏蔽同类型的接口之间的差异的间接方法, 获取输入框内容 */
    private String getEditContent() {
        // With no view this is null, so checkGuideValid drops any result whose keyword is not
        // null.
        return getView() != null ? getView().getEditContent() : null;
    }

    /* 屏蔽同类型的接口之间的差异的间接方法, 回调通知引导数据更新 */
    private void notifyGuideList(InputGuideBean bean) {

        NtLog.e_ui("InputGuide po update");

        // If the view is gone when the message arrives, nothing is shown.
        if (getView() != null) {
            getView().onGuideUpdate(bean);
        }
    }
}
