/*
 * Sits between ChatActivity and the SDK message utilities. It registers itself as the UI-core
 * listener, re-posts SDK callbacks to the activity on the UI thread, and hands storage and
 * last-message work to ChatModel. A waiter is requested only after both the IM login and the
 * settings fetch succeed: whichever arrives second sees the other's flag and calls
 * requestingWaiter. Expected order is construct, setBuilder, setBubbleTool, onCreatView, initData.
 * closeWindow ends the receiver registration made in the constructor.
 */
package cn.xiaoneng.newchatwindow.mvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.chatuicore.XNChatUICoreListener;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.newchatwindow.ChatActivity;
import cn.xiaoneng.newchatwindow.adapter.bubble.BubbleTool;
import cn.xiaoneng.newchatwindow.entry.ChatMsgBean;
import cn.xiaoneng.settings.NEvaluationConfig;
import cn.xiaoneng.utils.LifecycleHandler;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;

import com.xiaoneng.xnchatui.R;

import java.util.List;

public class ChatPresenter implements XNChatUICoreListener {
    private ChatModel modle;//处理界面涉及到接口的逻辑
    private final GlobalUtil globalUtil;//全局变量

    /**
     * Set by onNotifySettingsInfo; one of the two gates for requestingWaiter.
     */
    private boolean isGetConfigSuccessed;
    /**
     * Set by the IM login callback; also the only gate for kfRequestConversation.
     */
    private boolean isNIMConnected;
    private ChatActivity mChatActivity;//ChatAcitvity
    private ChatBuilder builder;//全局变量构造器
    private String goodsID;//商品id
    private String templateID;//模板id
    private String tempalteName;//技能组名称
    private String corporationName;
    private String corporationLogo;//配置中的图片

    /**
     * Only messages with non-zero superMsgType are kept; saveLastMsg does nothing while this is
     * null.
     */
    private NMsg tempLastMsg;//记录收到的最后一条聊天信息

    /**
     * Limits goods info to one system message per presenter.
     */
    private boolean goodIsShow = false;
    /**
     * -1 until queue info arrives, then the isCounting value; reset to 0 when conversation status
     * arrives. backKeyFunc shows the give-up-queue tip only when it is 1.
     */
    private int isGiveUPQuene = -1;
    /**
     * Dereferenced without a null check in onNotifyFreshListview, so it must be set before
     * messages arrive while the app is in the foreground.
     */
    private BubbleTool bubbleTool;

    public ChatPresenter(ChatActivity activity) {
        this.mChatActivity = activity;
        modle = new ChatModel();

        globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Stores the application context, not the activity, in the static field.
        GlobalUtilFactory.appContext = activity.getApplicationContext();
        NSDKMsgUtils.getInstance().setNChatUICoreListener(this);
        //注册广播
        registerTimeReceiver(activity);

    }

    /**
     * 自动刷新系统时间
     */
    private BroadcastReceiver timeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_TIME_TICK is also registered but falls through; only a clock change makes the
            // SDK update its time.
            if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                NtLog.i_logic("更新了服务器时间" + intent.getAction());
                NSDKMsgUtils.getInstance().updateTime();
            }

        }
    };


    /**
     * Registered from the constructor and unregistered only in closeWindow; a second unregister of
     * the same receiver makes Android throw IllegalArgumentException.
     */
    private void registerTimeReceiver(ChatActivity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        activity.registerReceiver(timeBroadcastReceiver, filter);
    }


    public void setBuilder(ChatBuilder builder) {
        this.builder = builder;
        goodsID = builder.getGoodsID();
        templateID = builder.getTemplateID();
        // Null or empty template ids are normalised to "" in globalUtil, which later feeds the
        // evaluation config and the last-message save.
        if (TextUtils.isEmpty(templateID)) {
            globalUtil.templateId = "";
        } else {
            globalUtil.templateId = templateID;
        }

        // The current conversation manager is used without a null check; its waiter icon URL and
        // signature are reset to empty strings.
        final NConversationManager conversationManager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
        conversationManager.waiterIconUrl = "";
        conversationManager.waiterSignature = "";

    }

    public void onCreatView() {
        // Both gates are reset before login, so a waiter request waits for results from this
        // session.
        isGetConfigSuccessed = false;
        isNIMConnected = false;
        initConnection();
    }

    /**
     * 请求配置信息
     */
    public void initData() {
        // The settings result comes back later through onNotifySettingsInfo.
        getConfigFromNet();
        NSDKMsgUtils.getInstance().sendPushTrail();
    }

    /**
     * 获取配置信息等
     */
    public void getConfigFromNet() {
        // Three steps start together: settings are requested, evaluation configs are loaded on a
        // pool thread, and the default trail text is read from resources and sent on the UI
        // thread.
        NSDKMsgUtils.getInstance().getSettingsInfo(GlobalUtilFactory.siteId);
        //获取评价配置信息
        getEvaluationConfigs();
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                //发送默认轨迹
                String defaultTrailContent = mChatActivity.getResources().getString(R.string.xn_sdk_defaulttrailopenwin);

                NSDKMsgUtils.getInstance().sendDefaultTrail(defaultTrailContent);
            }
        });
    }

    /**
     * 连接IM
     */
    private void initConnection() {
        // On success a waiter is requested only if settings already arrived; otherwise
        // onNotifySettingsInfo does it. Failure just clears the flag, and nothing here retries.
        NSDKMsgUtils.getInstance().loginIM(new NtalkerCoreCallback() {
            @Override
            public void successed() {
                NtLog.i_logic(" chat 连接IM成功");
                isNIMConnected = true;

                if (isGetConfigSuccessed) {
                    NtLog.i_logic(" 开始请求客服  IM开始222");
                    requestingWaiter();
                }

            }

            @Override
            public void failed(int error) {
                NtLog.e_logic(" chat 连接IM失败");
                isNIMConnected = false;

            }
        });

    }


    @Override
    public void onNotifySettingsInfo(String corpname, String logo, String s) {
        corporationName = corpname;
        corporationLogo = logo;

        // A non-empty third argument counts as success; the corporation name and logo are stored
        // either way. Example: IM already connected, then a non-empty s, so requestingWaiter runs
        // here.
        if (TextUtils.isEmpty(s)) {
            NtLog.i_logic("获取SDK配置结果  false");
            isGetConfigSuccessed = false;
        } else {
            NtLog.i_logic("获取SDK配置结果  true");
            isGetConfigSuccessed = true;

            if (isNIMConnected) {
                NtLog.i_logic(" 开始请求客服  设置开始1111");

                requestingWaiter();
            }
        }

        //这里展示商品详情的地方
        if (!TextUtils.isEmpty(goodsID) && SDKCoreManager.getInstance().autoconnect == 1) {
            getGoodsInfo(goodsID);
            showHistoryMsg(0);
        }

        // The activity gets the result on every call, success or not.
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.getConfigResult(isGetConfigSuccessed);
            }
        });

    }

    public void showHistoryMsg(int type) {


        // Re-reads the factory into a local that shadows the field.
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();

        if (globalUtil != null ) {
            // The network is used only when history mode is 0 and type is 1, on a pool thread;
            // every other combination calls showHistoryMsg(10).
            boolean isGetHistoryMsgFromNet = (globalUtil.getHistoryDataMode() == 0) && type == 1;
            if (isGetHistoryMsgFromNet) {
                NtThreadPools.getInstance().getThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        NSDKMsgUtils.getInstance().getHistoryFromNet();
                    }
                });

            } else {
                NSDKMsgUtils.getInstance().showHistoryMsg(10);
            }
        }
    }

    /**
     * 只有IM连接成功和配置信息回来之后才能请求客服
     */
    private void requestingWaiter() {
        NtLog.i_logic(" 开始请求客服");


        // After the request, the activity shows the corporation name from the settings callback.
        NSDKMsgUtils.getInstance().requestWaiter();
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.notifySettingsInfo(corporationName);
            }
        });

    }


    public void kfRequestConversation() {
        // Checks only the IM flag, not the settings flag.
        if (isNIMConnected) {
            // 请求接入对话
            NSDKMsgUtils.getInstance().requestWaiter();
        }
    }

    /**
     * 关闭会话
     */
    public void finishConversationAndCloseWindow() {
        // Does nothing unless clientType is 2. The evaluation screen replaces closing only when
        // the conversation is unevaluated (0), evaluation is enforced and the network is up; every
        // other case closes.
        if (globalUtil.clientType == 2) {
            NConversationManager conversationManager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
            if (conversationManager != null) {
                if (conversationManager.evaluated == 0 && conversationManager.enforcement_evaluate && globalUtil.checkNetState()) {
                    excuteMainRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mChatActivity.goValuation();
                        }
                    });
                } else {
                    closeWindow();
                }
            } else {
                closeWindow();
            }
        }
    }

    /**
     * 保存最后一条消息
     */
    public void saveLastMsg() {
        // Nothing is saved until onNotifyFreshListview has seen a message with non-zero
        // superMsgType.
        if (tempLastMsg != null) {

            modle.saveLastMsg(globalUtil, tempLastMsg);
        }
    }

    /**
     * 返回按钮的逻辑
     *
     * @param group
     * @param content
     */
    public void backKeyFunc(String group, String content) {

        // Exit info is saved and the host's back listener called before deciding. Only
        // isGiveUPQuene 1 shows the queue tip; -1 or 0 closes at once.
        modle.saveExitInfo(group, content);


        if (NSDKMsgUtils.getInstance()._backBtnClickListener != null) {
            NSDKMsgUtils.getInstance()._backBtnClickListener.OnBackBtnClick();
        }

        if (isGiveUPQuene == 1) {
            //提示会排队，是否放弃排队
            excuteMainRunnable(new Runnable() {
                @Override
                public void run() {
                    mChatActivity.showGiveUpQueneTip();
                }
            });
        } else {
            // 关闭界面需要的操作
            closeWindow();
        }
    }

    /**
     * 关闭窗口，需要做的操作
     */
    public void closeWindow() {
        //退出排队
        NSDKMsgUtils.getInstance().exitQueue(0);

        // 通知后台关闭对话
        NSDKMsgUtils.getInstance().leaveConversation(globalUtil.converId);

        // Queue exit and conversation leave go out first; status change, queue clear and receiver
        // removal follow, and the activity closes last on the UI thread.
        NSDKMsgUtils.getInstance().changeMsgStatus();

        NSDKMsgUtils.getInstance().clearMsgquene();

        mChatActivity.unregisterReceiver(timeBroadcastReceiver);

        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.closeWindow();
            }
        });


    }

    public void getGoodsInfo(String goodsId) {
        NtLog.i_ui("商品详情，goodsId=" + goodsId + ",globalUtil.clientType=" + globalUtil.clientType);
        // Only clientType 2 fetches; the result returns through showGoods.
        if (globalUtil.clientType == 2) {
            if (!TextUtils.isEmpty(goodsId)) {
                NSDKMsgUtils.getInstance().getGoodsInfo(goodsId);
            } else {
                NtLog.i_ui("goodsId is null");

            }

        }
    }

    /**
     * 获取评价配置信息
     */
    private void getEvaluationConfigs() {
        // Uses the template id set by setBuilder, so it must run after it; the config is dropped
        // if no conversation manager exists.
        excuteAnsycRunnable(new Runnable() {
            @Override
            public void run() {
                NEvaluationConfig evaluationConfig = new NEvaluationConfig(GlobalUtilFactory.siteId, globalUtil.templateId);
                NConversationManager conversationManager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
                if (conversationManager != null) {
                    conversationManager.evaluateInfos = evaluationConfig.getEvaluationConfigs();
                }
            }
        });
    }

    /**
     * 子线程
     *
     * @param runnable
     */
    private void excuteAnsycRunnable(Runnable runnable) {
        // Null runnables are ignored.
        if (runnable != null) {
            NtThreadPools.getInstance().getThread().execute(runnable);
        }
    }

    /**
     * 主线程
     *
     * @param runnable
     */
    private void excuteMainRunnable(Runnable runnable) {
        if (runnable != null) {
            // runOnUiThread runs at once when already on the UI thread, otherwise posts.
            mChatActivity.runOnUiThread(runnable);
        }
    }

    /**
     * 设置名称
     *
     * @param status
     * @param userName
     */
    public void setNameView(final int status, final String userName) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                // An empty name becomes the guest label. The plain name is set first, then
                // replaced by the status form: 1 plain, 2 with "(关)", any other with "(离)".
                // Example: status 3 and "kf" give "kf(离)".
                String name = TextUtils.isEmpty(userName) ? "游客" : userName;
                if (!TextUtils.isEmpty(userName)) {
                    mChatActivity.setKeFuInfo(userName);

                } else {
                    mChatActivity.setKeFuInfo("游客");
                }

                if (status == 1) {
                    mChatActivity.setKeFuInfo(name);
                } else if (status == 2) {
                    mChatActivity.setKeFuInfo(name + "(关)");
                } else {
                    mChatActivity.setKeFuInfo(name + "(离)");
                }
            }
        });


    }

    public void sendCloseMsg(List nMsgList) {
        // Skipping empty lists protects ChatModel's last-element read; the list is passed
        // unchecked as the raw type.
        if (nMsgList.size() > 0) {
            modle.closeChatSendMsg(mChatActivity.getCloseChatWindowJson(), nMsgList);
        }
    }

    /**
     * 刷新列表的回调
     *
     * @param msgList
     * @param nMsg
     * @param location
     */
    @Override
    public void onNotifyFreshListview(final List<NMsg> msgList, NMsg nMsg, final int location) {

        //接收到消息后显示气泡
        if (LifecycleHandler.isApplicationInForeground()) {

            // Bubbles appear only in the foreground and only for messages checkNewMsgB has not
            // already matched; those are flagged isNewMsg first.
            if (null != nMsg) {
                if (!bubbleTool.checkNewMsgB(nMsg)) {
                    nMsg.isNewMsg = true;
                    bubbleTool.addView(nMsg);
                }
            }
        }

        // Same filter as ChatModel.saveLastMsg, so messages with superMsgType 0 never replace the
        // remembered last message.
        if (nMsg != null && nMsg.superMsgType != 0) {
            tempLastMsg = nMsg;
        }

        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {

                mChatActivity.vOnNotifyFreshListview(msgList, location);
            }
        });
    }

    /**
     * 获取历史消息的回调
     */
    @Override
    public void onNotifyFreshHistoryMsg(final boolean issucc,final long lastMsgTime) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyFreshHistoryMsg(issucc,lastMsgTime);
            }
        });
    }

    @Override
    public void onNotifyQueueInfo(final String companyName, int queuenum, final int isCounting, final int leaveMessage, final String waitTimeTip, final String waiterName) {
        // Later decides whether the back key offers the queue tip.
        isGiveUPQuene = isCounting;

        // Posts the logo 30 before the activity's logo time and drops any "offline" message. It
        // then posts queue fields joined by "@@": "C", 3, 1, 0, "t" give "C@@3@@1@@0@@t".
        NSDKMsgUtils.getInstance().sendSystemMsg("logo", corporationLogo, mChatActivity.getSendLogoMsgTime() - 30);
        NSDKMsgUtils.getInstance().removeSameMsg("offline");
        NSDKMsgUtils.getInstance().sendSystemMsg("queen", companyName + "@@" + queuenum + "@@" + isCounting + "@@" + leaveMessage + "@@" + waitTimeTip);

        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyQueuingKFName(waiterName);

            }
        });

    }

    /**
     * 对话状态
     *
     * @param status  1  接入， 2  关闭， 3  离线
     * @param newconv 新会话  0 否  1 是
     */
    @Override
    public void onNotifyConversationInfo(final String kfname, final int status, final int newconv) {


        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {


                mChatActivity.vOnNotifyKefuStatus(kfname, status);
                mChatActivity.vOnNotifyConverStatus(newconv);
                // Reset inside the UI post, so afterwards a back press closes the window instead
                // of offering the queue tip.
                isGiveUPQuene = 0;
            }
        });
        if (globalUtil.clientType == 2) {
            // The logo is re-sent only for clientType 2, a non-empty logo and a new conversation,
            // and globalUtil.logoinfo is then cleared.
            if (!TextUtils.isEmpty(corporationLogo) && newconv == 1) {
                NtLog.i_logic("UI加载 ## onNotifyKefuStatus,企业logo=" + globalUtil.logoinfo + NSDKMsgUtils.getInstance().welcomeTipTime);
                NSDKMsgUtils.getInstance().sendSystemMsg("logo", corporationLogo, mChatActivity.getSendLogoMsgTime() - 30);
                globalUtil.logoinfo = "";
            }

        }

        // Complements onNotifySettingsInfo when autoconnect is not 1; repeated status callbacks
        // may fetch again, but goodIsShow stops duplicate display.
        if (!TextUtils.isEmpty(goodsID) && SDKCoreManager.getInstance().autoconnect != 1) {
            getGoodsInfo(goodsID);
        }

    }

    /**
     * 商品信息展示
     */
    @Override
    public void showGoods(String goodsInfo) {
        // Empty goods info is ignored, and only the first non-empty one is posted.
        if (!TextUtils.isEmpty(goodsInfo)) {
            NtLog.i_logic("UI加载 ## showGoods,商品详情  :" + goodsInfo);
            if (!goodIsShow) {
                NSDKMsgUtils.getInstance().sendSystemMsg("goodsinfo", goodsInfo, MsgUtils.getMsgTime());
                goodIsShow = true;
            }

        }
    }

    /**
     * 通知客服评价结果
     */
    @Override
    public void onNotifyEvaluatedResult(final int errortype, final String content, final long time) {
        // This and the callbacks below only re-post to the matching activity method on the UI
        // thread.
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyEvaluatedResult(errortype, content, time);
            }
        });

    }

    @Override
    public void onNotifyInviteEvaluate(final String converid) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyInviteEvaluate(converid);
            }
        });
    }

    @Override
    public void onShowTransferTip(final String targetName, final int timeout, final String taskid) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnShowTransferTip(targetName, timeout, taskid);
            }
        });
    }

    @Override
    public void sendTransferResult(final int timeout, final String taskid) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vSendTransferResult(timeout, taskid);
            }
        });
    }

    @Override
    public void notifyEnterLeavmsg() {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vNotifyEnterLeavmsg();
            }
        });
    }

    @Override
    public void onNotifyVistorStatus(final int status) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyVistorStatus(status);
            }
        });
    }

    @Override
    public void onNotifyOpenHyperPage(Intent intent) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyOpenHyperPage(intent);
            }
        });

    }

    @Override
    public void notifySendStatus(boolean isSucc) {
        // Goes straight to the observer without a UI-thread hop: success gives SHOW_LOADING (1000)
        // and failure HINT_LOADING (1001).
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(isSucc ? ChatMsgBean.SHOW_LOADING : ChatMsgBean.HINT_LOADING);
    }

    @Override
    public void notifyRreshButtomHyperMedia(String url, String html) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyRreshButtomHyperMedia(url, html);
            }
        });
    }

    @Override
    public void refreshListView() {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {

                mChatActivity.refreshList();
            }
        });
    }

    /**
     * Must be called before onNotifyFreshListview can receive a message in the foreground.
     */
    public void setBubbleTool(BubbleTool bubbleTool) {
        this.bubbleTool = bubbleTool;
    }
}
