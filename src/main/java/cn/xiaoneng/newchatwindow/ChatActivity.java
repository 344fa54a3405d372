/*
 * Runs a one-to-one customer service chat screen. It restores or fetches the shared GlobalUtil
 * settings, builds the views, and hands conversation work to ChatPresenter while ChatOperator owns
 * the input area. Results come back through the public vOn* callbacks and through ObserverTools
 * codes handled in onNext, which refresh the ChatMsgAdapter list, the agent header, the loading
 * spinner and the history hints. Startup runs onCreate, then initView, then initData, and a
 * full-screen config overlay blocks input until getConfigResult is called. Client type 1 reads
 * agent details from the "waiter" intent bundle and can show a transfer countdown, while type 2
 * reads goods and template ids from extras or saved state. Lifecycle methods switch chatWindowOpen
 * on the current conversation manager, and onDestroy cancels the timer, the animators and the
 * observers.
 */
package cn.xiaoneng.newchatwindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.base.NBaseActivity;
import cn.xiaoneng.chatoperator.ChatOperator;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.emoji.XNEmotion;
import cn.xiaoneng.leavemsg.LeaveMsgActivity;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.newchatwindow.adapter.ChatMsgAdapter;
import cn.xiaoneng.newchatwindow.adapter.bubble.BubbleTool;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftTextView;
import cn.xiaoneng.newchatwindow.adapter.itemview.RightTextView;
import cn.xiaoneng.newchatwindow.mvp.ChatBuilder;
import cn.xiaoneng.newchatwindow.mvp.ChatPresenter;
import cn.xiaoneng.stt.SttProxy;
import cn.xiaoneng.uiview.CustomInsetsFrameLayout;
import cn.xiaoneng.uiview.XNListView;
import cn.xiaoneng.utils.MD5Util;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.common.XNExplorerActivity;
import cn.xiaoneng.utils.common.XNGeneralDialog;
import cn.xiaoneng.utils.common.XNThemeManager;
import cn.xiaoneng.utils.common.XNUIUtils;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;
import cn.xiaoneng.utils.imageutil.ImageShow;
import cn.xiaoneng.valuation.ValuationActivity;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// 单聊模块Activity
public class ChatActivity extends NBaseActivity implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener,
        View.OnClickListener,
        View.OnTouchListener,
        NBaseActivity.OnNetWorkListener,
        CustomInsetsFrameLayout.ViewChangeListener,
        XNListView.OnRefreshListener,
        ObserverTools.OnObserverToolListener {

    /**
     * Bundle keys written in onSaveInstanceState; onCreate reads back the GlobalUtil and
     * initSDKData reads back the goods and template ids after the activity is recreated.
     */
    public static final String KEY_GOODIDS_ID = "KEY_GOODIDS";
    public static final String KEY_GLOBALUTIL = "KEY_GLOBALUTIL";
    public static final String KEY_TEMPLETE_ID = "KEY_TEMPLETE_ID";
    /**
     * Shared page size of 20: the number of history messages requested per pull-to-refresh, the
     * multiplier in showChatContent (pages times 20 rows) and the most hyperlink messages
     * vOnNotifyFreshListview keeps as type 15.
     */
    private final static int HYPERCOUNT = 20;

    /**
     * Last value passed to msgLoadingAnimation. Cancelling an animator also fires onAnimationEnd,
     * but false is stored before cancel, so changeMsgStatus runs only when the spinner used up its
     * repeats while still wanted.
     */
    private boolean isShowLoadingAnim;
    /**
     * Lets loadHistoryMsg act only on the first vOnNotifyConverStatus; later mode changes are
     * ignored.
     */
    boolean isFirstCheckMode = true;
    /**
     * Every animator made here is added so onDestroy can cancel it. It is a set, so getAlphaA and
     * getAlphaA2 adding the same fade-in on each call keeps one entry.
     */
    private Set<ValueAnimator> animationList = new HashSet<>();
    /**
     * animatorAS and animatorAH fade the dim overlay in and out, AS2 and AH2 do the same for the
     * agent detail panel, and loadingAimator spins msg_loading.
     */
    private ObjectAnimator animatorAS, animatorAH, animatorAS2, animatorAH2, loadingAimator;
    /**
     * Grow and shrink the detail panel's layout height through onAnimationUpdate rather than
     * moving it.
     */
    private ValueAnimator animatorTYS, animatorTYH;
    /**
     * One frame animation is shared by the start and stop helpers, because createLoadingConfigAnim
     * hands back this instance once it exists.
     */
    private AnimationDrawable mLoadingConfigAnim;

    private RightTextView right_bubble;
    private LeftTextView left_bubble;
    private BubbleTool bubbleTool;
    private RelativeLayout rl_transfer;
    private TextView tv_transfer_msg, tv_transfer_time, tv_transfer_cancel;

    private RelativeLayout nt_rl_newchatwindow_nettip, nt_chat_kef_detail;
    private LinearLayout nt_tv_newchatwindow_empty, nt_background_loading, nt_background_loaderro;

    // loading
    private ImageView msg_loading;

    // newchatwindow
    private ImageView nt_iv_newchatwindow_kficon, nt_iv_newchatwindow_kficon_detail;
    private TextView nt_tv_newchatwindow_kfname_detail, nt_tv_newchatwindow_kfsign_detail, nt_tv_corporation_name, msg_refresh_top_hint, nt_tv_chat_close;

    private ImageView nt_iv_chat_keyback, nt_anim_loading_config;
    private XNListView mListView;
    private ChatMsgAdapter mAdapter;
    private GlobalUtil globalUtil;
    /**
     * goodsId and templateId survive recreation through onSaveInstanceState. cancel and confirm
     * hold the yes/no labels used by the give-up-queue dialog.
     */
    private String goodsId, templateId, source, cancel;
    private ChatBuilder builder;
    /**
     * isMoreTalk is set when setKeFuInfo receives "more" and makes setHeadColor use the
     * multi-agent icon. isShowtKeFuInfo is the target state of the detail panel and is read by the
     * animation getters and listeners.
     */
    private boolean isMoreTalk, isShowtKeFuInfo;
    private String confirm;
    private ChatPresenter mPresenter;
    private ChatOperator chatOperator;
    /**
     * Time of the last accepted showtKeFuInfo call, for its 200 ms debounce.
     */
    private long kfInfoTime;
    /**
     * Set from ObserverTools code 1004. getSendLogoMsgTime returns it only when the conversation
     * autoconnects.
     */
    private long sendLastTime;
    /**
     * Seconds elapsed in the current transfer countdown, reset to zero each time a tip is shown.
     */
    int count;
    private Timer transferTimer;
    /**
     * Text read from the transfer views the first time a tip is shown, before it is overwritten,
     * so later tips can still substitute into the original wording.
     */
    private String transferMsgTemplate, transferTimeTemplate;
    /**
     * Computed once in loadHistoryMsg. When true, the first pull-to-refresh uses showHistoryMsg
     * instead of showHistoryMsgForDb.
     */
    private boolean isManualLoading;

    /**
     * The history tip system message is sent at most once per activity instance.
     */
    private boolean firstLoadHisMsg = true;
    /**
     * Number of 20-message pages the adapter may show. It starts at 1, and each refresh raises it,
     * so after two pulls the adapter shows 60 rows.
     */
    private int showMsgNumCount = 1;
    /**
     * Set to 1 when the network drops. The next connected callback sees 1, reconnects once and
     * resets it to -1.
     */
    private int netFlag = -1;
    /**
     * List row count just before a refresh, used by showChatContent to keep the user near the rows
     * they were reading.
     */
    private int lastDisplayNum = 0;
    private String kf_name = "";
    /**
     * Visitor chat status. The default is 1, it is replaced from the waiter bundle or
     * vOnNotifyVistorStatus, and it is sent in the close-window JSON.
     */
    int chatstatus = 1;

    @Override
    protected int initLayout() {
        return R.layout.nt_activity_newchatwindow;
    }

    /**
     * A recreated activity prefers the GlobalUtil serialized in onSaveInstanceState over the
     * factory's current one. If neither exists the activity finishes at once and creates no
     * presenter or views. The presenter and builder are created before initView and initData,
     * because initData calls into mPresenter and initSDKData fills builder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnNetWorkListener(this);
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_GLOBALUTIL) != null) {
            globalUtil = (GlobalUtil) savedInstanceState.getSerializable(KEY_GLOBALUTIL);
        } else {
            globalUtil = GlobalUtilFactory.getGlobalUtil();
        }
        if (globalUtil == null) {
            finish();
        } else {
            mPresenter = new ChatPresenter(this);
            mPresenter.onCreatView();
            builder = new ChatBuilder();
            initView();
            initData(savedInstanceState);
            setRootColor();
        }
    }

    private void initView() {
        // This layout reports soft keyboard changes back through inputShow.
        CustomInsetsFrameLayout customInsetsFrameLayout = (CustomInsetsFrameLayout) $(R.id.nt_base_layout);
        customInsetsFrameLayout.setViewChaneListener(ChatActivity.this);

        left_bubble = (LeftTextView) $(R.id.left_bubble);
        right_bubble = (RightTextView) $(R.id.right_bubble);
        RelativeLayout allbubble = (RelativeLayout) $(R.id.all_bubble);
        bubbleTool = new BubbleTool();
        bubbleTool.setContent(context, allbubble);
        nt_rl_newchatwindow_nettip = (RelativeLayout) $(R.id.nt_rl_newchatwindow_nettip);
        msg_loading = (ImageView) $(R.id.msg_loading);
        nt_iv_newchatwindow_kficon = (ImageView) $(R.id.nt_iv_newchatwindow_kficon);
        nt_iv_newchatwindow_kficon.setOnClickListener(this);
        nt_tv_chat_close = (TextView) $(R.id.nt_tv_chat_close);
        nt_iv_chat_keyback = (ImageView) $(R.id.nt_iv_chat_keyback);
        nt_chat_kef_detail = (RelativeLayout) $(R.id.nt_chat_kef_detail);
        nt_tv_newchatwindow_empty = (LinearLayout) $(R.id.nt_tv_newchatwindow_empty);
        nt_tv_newchatwindow_empty.setOnClickListener(this);
        nt_iv_newchatwindow_kficon_detail = (ImageView) $(R.id.nt_iv_newchatwindow_kficon_detail);
        nt_tv_newchatwindow_kfname_detail = (TextView) $(R.id.nt_tv_newchatwindow_kfname_detail);
        ImageView nt_iv_newchatwindow_kfsex_detail = (ImageView) $(R.id.nt_iv_newchatwindow_kfsex_detail);
        nt_tv_newchatwindow_kfsign_detail = (TextView) $(R.id.nt_tv_newchatwindow_kfsign_detail);
        nt_tv_corporation_name = (TextView) $(R.id.nt_tv_corporation_name);
        msg_refresh_top_hint = (TextView) $(R.id.msg_refresh_top_hint);
        chatOperator = (ChatOperator) $(R.id.nt_chat_operator);
        View chat_area = $(R.id.chat_area);
        chatOperator.init(this, chat_area);

        //初始化拉取配置失败，等待loading
        nt_background_loaderro = (LinearLayout) $(R.id.nt_background_loaderro);
        nt_background_loading = (LinearLayout) $(R.id.nt_background_loading);
        TextView nt_tv_config_reload = (TextView) $(R.id.nt_tv_config_reload);
        nt_tv_config_reload.setOnClickListener(this);
        // The loading overlay is shown and the error panel hidden until getConfigResult reports
        // the outcome of the config fetch.
        nt_background_loading.setVisibility(View.VISIBLE);
        nt_background_loaderro.setVisibility(View.GONE);
        nt_anim_loading_config = (ImageView) $(R.id.nt_anim_loading_config);
        // Consuming every touch on the overlay keeps the chat underneath from being tapped while
        // the config loads.
        nt_background_loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        loadingConfigAnimStart();

        mListView = (XNListView) $(R.id.lv_chatListView);
        // The transfer views are looked up only for client type 1. vOnShowTransferTip checks the
        // same type before using them.
        if (globalUtil != null && globalUtil.clientType == 1) {
            rl_transfer = (RelativeLayout) $(R.id.rl_transfer);
            tv_transfer_msg = (TextView) $(R.id.tv_transfer_msg);
            tv_transfer_time = (TextView) $(R.id.tv_transfer_time);
            tv_transfer_cancel = (TextView) $(R.id.tv_transfer_cancel);
        }
        setPlantView();
    }

    /**
     * Hides the input area while config loads. createLoadingConfigAnim returns the existing
     * drawable once one is built, so start and stop work on the same instance.
     */
    private void loadingConfigAnimStart() {
        chatOperator.setVisibility(View.GONE);
        mLoadingConfigAnim = createLoadingConfigAnim();
        nt_anim_loading_config.setBackground(mLoadingConfigAnim);
        mLoadingConfigAnim.start();
    }

    /**
     * Shows the input area again and stops the shared drawable on its current frame.
     */
    private void loadingConfigAnimStop() {
        chatOperator.setVisibility(View.VISIBLE);
        mLoadingConfigAnim = createLoadingConfigAnim();
        nt_anim_loading_config.setBackground(mLoadingConfigAnim);
        mLoadingConfigAnim.stop();
    }

    /**
     * Builds seven frames of 100 ms each that loop, so one cycle lasts 700 ms. The local variable
     * shadows the field, and the cached field is returned whenever it is already set.
     */
    private AnimationDrawable createLoadingConfigAnim() {
        AnimationDrawable mLoadingConfigAnim;
        if (this.mLoadingConfigAnim != null) {
            mLoadingConfigAnim = this.mLoadingConfigAnim;
        } else {
            mLoadingConfigAnim = new AnimationDrawable();
            mLoadingConfigAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_config_loading_1), 100);
            mLoadingConfigAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_config_loading_2), 100);
            mLoadingConfigAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_config_loading_3), 100);
            mLoadingConfigAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_config_loading_4), 100);
            mLoadingConfigAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_config_loading_5), 100);
            mLoadingConfigAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_config_loading_6), 100);
            mLoadingConfigAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_config_loading_7), 100);
            mLoadingConfigAnim.setOneShot(false);
        }
        return mLoadingConfigAnim;
    }

    /**
     * Called with the result of the config fetch. On failure the error panel with its reload
     * button is shown. In both cases the loading overlay is removed and the input area comes back.
     * The null check ignores calls made before initView has run.
     */
    public void getConfigResult(boolean result) {
        if (nt_background_loaderro != null && nt_background_loading != null) {
            NtLog.i_logic("getConfigResult  " + result);
            if (!result) {
                nt_background_loaderro.setVisibility(View.VISIBLE);
            }
            nt_background_loading.setVisibility(View.GONE);
            loadingConfigAnimStop();
        }
    }

    /**
     * Passes a bottom navigation bar action and picture URL straight to ChatOperator, if it
     * exists.
     */
    public void vOnNotifyRreshButtomHyperMedia(String action, String picurl) {
        if (chatOperator != null) {
            chatOperator.setNavigationbar(action, picurl);
        }
    }

    /**
     * The agent name starts as a resource default that initAppData or setKeFuInfo may replace.
     * Client type 2 loads goods data, type 1 loads agent data, and any other type loads neither
     * before mPresenter.initData runs. The two observer registrations deliver events to onNext
     * until onDestroy deletes them.
     */
    protected void initData(Bundle savedInstanceState) {
        nt_tv_chat_close.setOnClickListener(this);
        nt_iv_chat_keyback.setOnClickListener(this);
        kf_name = getResources().getString(R.string.xn_sdk_kefuname);
        mPresenter.setBubbleTool(bubbleTool);
        confirm = getResources().getString(R.string.xn_btn_yes);
        cancel = getResources().getString(R.string.xn_btn_no);
        XNEmotion.getInstance().initEmotionFunction(context);
        mListView.setOnTouchListener(this);
        mAdapter = new ChatMsgAdapter(ChatActivity.this);
        mAdapter.setLeftBubble(left_bubble);
        mAdapter.setRightBubble(right_bubble);
        mListView.setAdapter(mAdapter);
        mAdapter.setBubbleTool(bubbleTool);
        // Selecting the adapter count scrolls to the end of whatever is already loaded.
        mListView.setSelection(mAdapter.getCount());
        mListView.setonRefreshListener(this);
        if (globalUtil.clientType == 2) {
            initSDKData(savedInstanceState);
        } else if (globalUtil.clientType == 1) {
            initAppData();
        }
        mPresenter.initData();
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).addXNObserver(ChatActivity.this, this);
        ObserverTools.getInstance(ObMsgBean.CHAT_AVATAR).addXNObserver(ChatActivity.this, this);
    }

    /**
     * Copies the waiter bundle into globalUtil: userId becomes toUser (the local goodsId shadows
     * the field and leaves it unchanged), and converId and userIcon are stored too.
     * kfRequestConversation runs even when the bundle is absent.
     */
    private void initAppData() {
        if (globalUtil.clientType == 1) {
            Bundle bundle = getIntent().getBundleExtra("waiter");
            if (bundle != null) {
                kf_name = bundle.getString("userName");
                String goodsId = bundle.getString("userId");
                chatstatus = bundle.getInt("chatstatus");
                String converId = bundle.getString("converId");
                int icon = bundle.getInt("userIcon");
                source = bundle.getString("source");
                globalUtil.converId = converId;
                globalUtil.toUser = goodsId;
                globalUtil.vistorIcon = icon;
                mPresenter.setNameView(chatstatus, kf_name);
            }
            mPresenter.kfRequestConversation();
        }
    }

    //设置app颜色
    private void setRootColor() {
        // The theme background is applied to the window root, and onResume applies it again.
        RelativeLayout rootView = (RelativeLayout) $(R.id.chatpage);
        rootView.getRootView().setBackgroundColor(XNThemeManager.getColor(R.color.setting_theme_background));
    }

    /**
     * 创建一个高为50px(空白区域)的textview控件,作为列表的footer
     */
    public void setPlantView() {
        // setHeight takes pixels, so this gap does not scale with screen density.
        TextView plantView = new TextView(this);
        plantView.setBackgroundColor(Color.TRANSPARENT);
        plantView.setHeight(50);
        plantView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.addFooterView(plantView);
    }

    /**
     * Intent extras are read first, then non-empty values from a saved state override them. An
     * empty saved string keeps the extra. The builder is handed to the presenter before initData
     * calls mPresenter.initData.
     */
    private void initSDKData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goodsId");
        templateId = intent.getStringExtra("templateId");
        //意外销毁是拿创建时存入的商品信息
        if (savedInstanceState != null) {
            String goodsId = savedInstanceState.getString(KEY_GOODIDS_ID);
            if (!TextUtils.isEmpty(goodsId)) this.goodsId = goodsId;
            String templateId = savedInstanceState.getString(KEY_TEMPLETE_ID);
            if (!TextUtils.isEmpty(templateId)) this.templateId = templateId;
            NtLog.i_logic("ChatActivity  意外销毁赋值 templateId = " + this.templateId + ";  goodsId = " + this.goodsId);
        }
        NtLog.i_logic("ChatActivity  创建会话 templateId = " + this.templateId + ";  goodsId = " + this.goodsId);

        builder.setGoodsID(this.goodsId);
        builder.setTemplateID(templateId);
        mPresenter.setBuilder(builder);
    }

    //监听网络状态，当网络没链接的过程进行重连
    public void updateNetStatus(int status) {
        // Status 0 comes from onERROR, 1 from onWIFI and 2 from onMOBILE. Trace: onERROR sets
        // netFlag to 1 and shows the tip; a later onWIFI sees 1, hides the tip, logs in to IM
        // again, reloads config and sets -1; a further onMOBILE does nothing. This gives one
        // reconnect per outage.
        if (status == 0) {
            netFlag = 1;
            nt_rl_newchatwindow_nettip.setVisibility(View.VISIBLE);
        } else {
            if (1 == netFlag) {
                nt_rl_newchatwindow_nettip.setVisibility(View.GONE);
                SDKCoreManager.getInstance().autoLoginIM();
                reloadConfig();
                netFlag = -1;
            }
        }
    }

    /**
     * Redraws the current adapter data without replacing it.
     */
    public void refreshList() {
        NtLog.i_logic("显示客服名字 刷新列表");
        mAdapter.notifyDataSetChanged();
    }

    public void closeWindow() {
        closeChatWindow();
    }

    /**
     * Opens the rating screen with evatype 2 under request code 1000. A result code of 2000 comes
     * back through onActivityResult and closes the window.
     */
    public void goValuation() {
        Intent i = new Intent(context, ValuationActivity.class);
        i.putExtra("evatype", 2);
        startActivityForResult(i, 1000);
    }

    /**
     * Stops any voice playback and marks the window closed. Client type 1 sends a close message
     * built from the current message list first. finish sits inside the try, so it runs only if
     * that send returns normally.
     */
    public void closeChatWindow() {
        if (mAdapter != null) mAdapter.stopVoice();
        SDKCoreManager.getInstance().getCurrenctConversationManager().chatWindowOpen = false;
        try {
            if (1 == globalUtil.clientType) {
                List<NMsg> currentMsgList = NSDKMsgUtils.getInstance().getCurrentMsgList();
                mPresenter.sendCloseMsg(currentMsgList);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "more" switches to the multi-agent label and icon. A name that differs from the current one
     * replaces it, and an equal name changes nothing. An empty name falls back to the default
     * label, and only that case skips setHeadColor. The signature line is refreshed only while a
     * GlobalUtil exists.
     */
    public void setKeFuInfo(String name) {
        if (!TextUtils.isEmpty(name)) {
            if ("more".equals(name)) {
                isMoreTalk = true;
                kf_name = getResources().getString(R.string.xn_chatpage_kfname_more);
                nt_tv_newchatwindow_kfname_detail.setText(kf_name);
            } else if (!kf_name.equals(name)) {
                isMoreTalk = false;
                kf_name = name;
            }
            setHeadColor();
        } else {
            kf_name = getResources().getString(R.string.xn_chatpage_kfname);
        }
        nt_tv_newchatwindow_kfname_detail.setText(kf_name);
        if (null != GlobalUtilFactory.getGlobalUtil()) {
            nt_tv_newchatwindow_kfsign_detail.setText(NSDKMsgUtils.getInstance().getCurrenctConversationManager().waiterSignature);
        }
    }

    /**
     * The cache file name is the thumbnail directory plus the MD5 of waiterIconUrl plus ".jpg", so
     * the same URL always maps to the same file. nt_cust_serv is passed as the drawable for both
     * fallback slots.
     */
    private void loadWaiterportrait(ImageView nt_iv_newchatwindow_kficon) {
        NConversationManager manager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
        ImageShow.getInstance(ChatActivity.this).DisplayImage(1,
                globalUtil.picthumbdir + MD5Util.encode(manager.waiterIconUrl) + ".jpg", manager.waiterIconUrl,
                nt_iv_newchatwindow_kficon,
                null,
                R.drawable.nt_cust_serv,
                R.drawable.nt_cust_serv,
                true, null);
    }

    //关闭聊天页面的json
    public JSONObject getCloseChatWindowJson() {
        // The object is created before any put, so a JSONException returns a partly filled object
        // rather than null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("userid", globalUtil.toUser);
            jsonObject.put("source", source);
            jsonObject.put("username", kf_name);
            jsonObject.put("converid", globalUtil.converId);
            jsonObject.put("chatstatus", chatstatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Calls within 200 ms of the last accepted one are dropped, which matches the animation
     * length. When opening, the panels are made visible before the animations start. When closing,
     * they stay visible until onAnimationEnd hides them after the fade. The corporation name uses
     * INVISIBLE, so it keeps its layout space while the panel is closed.
     */
    public void showtKeFuInfo() {
        long time = System.currentTimeMillis();
        if (time - kfInfoTime > 200) {
            kfInfoTime = time;
            if (isShowtKeFuInfo) {
                nt_chat_kef_detail.setVisibility(View.VISIBLE);
                nt_tv_newchatwindow_empty.setVisibility(View.VISIBLE);
                nt_iv_newchatwindow_kficon.setVisibility(View.GONE);
                msg_loading.setVisibility(View.GONE);
            }
            nt_tv_chat_close.setVisibility((isShowtKeFuInfo ? View.GONE : View.VISIBLE));
            nt_tv_corporation_name.setVisibility((isShowtKeFuInfo ? View.VISIBLE : View.INVISIBLE));
            getTranslationYA().start();
            getAlphaA().start();
            getAlphaA2().start();
        }
    }

    /**
     * The spinner is built once: 700 ms per turn, repeated 45 more times, so a full run lasts 46
     * turns, about 32.2 s. Asking to show it again while it runs does not restart it, and asking
     * to hide it cancels it.
     */
    public void msgLoadingAnimation(boolean showAnim) {
        isShowLoadingAnim = showAnim;
        if (null == loadingAimator) {
            loadingAimator = ObjectAnimator.ofFloat(msg_loading, "rotation", 0, 360);
            loadingAimator.setInterpolator(new LinearInterpolator());
            loadingAimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAimator.setRepeatCount(45);
            loadingAimator.setDuration(700);
            animationList.add(loadingAimator);
            loadingAimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    msg_loading.setVisibility(View.GONE);
                    if (isShowLoadingAnim) {
                        NSDKMsgUtils.getInstance().changeMsgStatus();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        if (showAnim && !loadingAimator.isRunning()) {
            loadingAimator.start();
        } else if (!showAnim) {
            loadingAimator.cancel();
        }
    }

    /**
     * Returns the fade-in when the panel is opening and the fade-out otherwise. Only the fade-out
     * has this activity as listener, so onAnimationEnd completes the close.
     */
    private ObjectAnimator getAlphaA() {
        if (animatorAS == null)
            animatorAS = ObjectAnimator.ofFloat(nt_tv_newchatwindow_empty, "alpha", 0, 1).setDuration(200);
        animationList.add(animatorAS);
        if (null == animatorAH) {
            animatorAH = ObjectAnimator.ofFloat(nt_tv_newchatwindow_empty, "alpha", 1, 0).setDuration(200);
            animatorAH.addListener(this);
            animationList.add(animatorAH);
        }
        return isShowtKeFuInfo ? animatorAS : animatorAH;
    }

    /**
     * The same pattern as getAlphaA, applied to the agent detail panel instead of the dim overlay.
     */
    private ObjectAnimator getAlphaA2() {
        if (animatorAS2 == null)
            animatorAS2 = ObjectAnimator.ofFloat(nt_chat_kef_detail, "alpha", 0, 1).setDuration(200);
        animationList.add(animatorAS2);
        if (null == animatorAH2) {
            animatorAH2 = ObjectAnimator.ofFloat(nt_chat_kef_detail, "alpha", 1, 0).setDuration(200);
            animatorAH2.addListener(this);
            animationList.add(animatorAH2);
        }
        return isShowtKeFuInfo ? animatorAS2 : animatorAH2;
    }

    /**
     * The panel height is read once, when these animators are first built, so later size changes
     * of the panel are not picked up. Both animators drive onAnimationUpdate, and only the
     * shrinking one also reports its end.
     */
    private ValueAnimator getTranslationYA() {
        if (animatorTYS == null) {
            animatorTYS = ValueAnimator.ofInt(0, nt_chat_kef_detail.getHeight());
            animatorTYS.setDuration(200);
            animatorTYS.addUpdateListener(this);
            animationList.add(animatorTYS);
        }
        if (animatorTYH == null) {
            animatorTYH = ValueAnimator.ofInt(nt_chat_kef_detail.getHeight(), 0);
            animatorTYH.setDuration(200);
            animatorTYH.addUpdateListener(this);
            animatorTYH.addListener(this);
            animationList.add(animatorTYH);
        }
        return isShowtKeFuInfo ? animatorTYS : animatorTYH;
    }

    /**
     * The close button asks for confirmation before ending the conversation. The local confirm and
     * cancel shadow the fields and use the confirm/cancel wording rather than yes/no.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nt_tv_chat_close) {
            String message = getResources().getString(R.string.xn_sdk_closeconver);
            String confirm = getResources().getString(R.string.xn_confirm);
            String cancel = getResources().getString(R.string.xn_cancel);
            XNGeneralDialog xnGeneralDialog = new XNGeneralDialog(context, R.style.XNDialog);
            xnGeneralDialog = xnGeneralDialog.builder(xnGeneralDialog, message, confirm, cancel, closeThisConversation);
            xnGeneralDialog.show();
        } else if (id == R.id.iv_chat_keyback) {
            backFunction();
        } else if (id == R.id.nt_iv_newchatwindow_kficon) {
            isShowtKeFuInfo = true;
            showtKeFuInfo();
        } else if (id == R.id.nt_iv_chat_keyback) {
            // The top back icon closes the detail panel first if it is on screen, and acts as back
            // otherwise.
            if (nt_chat_kef_detail.isShown()) {
                isShowtKeFuInfo = false;
                showtKeFuInfo();
            } else backFunction();
        } else if (id == R.id.nt_tv_config_reload) {
            reloadConfig();
        } else if (id == R.id.nt_tv_newchatwindow_empty) {
            isShowtKeFuInfo = false;
            showtKeFuInfo();
        }
    }

    //重新拉取配置
    private void reloadConfig() {
        // Shows the loading overlay again, hides the error panel and asks the presenter for
        // config. The answer arrives in getConfigResult.
        nt_background_loading.setVisibility(View.VISIBLE);
        nt_background_loaderro.setVisibility(View.GONE);
        loadingConfigAnimStart();
        mPresenter.getConfigFromNet();
    }

    /**
     * updateNetStatus runs before netStatus is stored, so during that call globalUtil still holds
     * the previous status.
     */
    @Override
    public void onWIFI() {
        updateNetStatus(1);
        globalUtil.netStatus = 1;
    }

    @Override
    public void onMOBILE() {
        updateNetStatus(2);
        globalUtil.netStatus = 2;
    }

    @Override
    public void onERROR() {
        updateNetStatus(0);
        globalUtil.netStatus = 0;
    }

    /**
     * Any request code that returns result 2000 closes the window. super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2000) {
            mPresenter.closeWindow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * After returning from another screen, both avatars are loaded again if an icon URL is known.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!TextUtils.isEmpty(NSDKMsgUtils.getInstance().getCurrenctConversationManager().waiterIconUrl)) {
            loadWaiterportrait(nt_iv_newchatwindow_kficon);
            loadWaiterportrait(nt_iv_newchatwindow_kficon_detail);
        }
    }

    //返回键功能
    private void backFunction() {
        // The first back press collapses the expanded input panel. Once it is hidden, the
        // presenter decides with the agent name and the draft text.
        if (!chatOperator.isHide()) {
            chatOperator.hide();
        } else {
            mPresenter.backKeyFunc(kf_name, chatOperator.getTextFromEdit());
        }
    }

    /**
     * Confirm ends the conversation and closes the window. Dismissing does nothing.
     */
    private XNGeneralDialog.OnCustomDialogListener closeThisConversation = new XNGeneralDialog.OnCustomDialogListener() {
        @Override
        public void back(String cancel) {
        }

        @Override
        public void confirm(String confirm) {
            mPresenter.finishConversationAndCloseWindow();
        }
    };

    /**
     * Confirming that the user gives up the queue closes the window through the presenter.
     */
    private XNGeneralDialog.OnCustomDialogListener queueDialogListener = new XNGeneralDialog.OnCustomDialogListener() {
        @Override
        public void back(String cancel) {

        }

        @Override
        public void confirm(String confirm) {
            mPresenter.closeWindow();
        }
    };

    /**
     * Uses the yes/no labels loaded in initData, so it must run after initData.
     */
    public void showGiveUpQueneTip() {
        XNGeneralDialog xnGeneralDialog = new XNGeneralDialog(context, R.style.XNDialog);
        xnGeneralDialog = xnGeneralDialog.builder(xnGeneralDialog, getResources().getString(R.string.xn_cancel_queue), confirm, cancel, queueDialogListener);
        xnGeneralDialog.show();
    }

    /**
     * A finger lifted on the message list counts as a tap outside the input area. Returning false
     * lets the list keep handling scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.lv_chatListView) {
                    chatOperator.onOutClick();
                }
                break;
        }
        return false;
    }

    /**
     * Runs on the UI thread and does nothing once the GlobalUtil is gone. With no more history it
     * also marks the list as exhausted. The hint slides down from 80 dp above its place over 500
     * ms and hides 2 s after the slide ends.
     */
    private void loadHistoryHitAnimation(final boolean hasHistory) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (GlobalUtilFactory.getGlobalUtil() == null) {
                    return;
                }
                //显示历史消息提示
                String text;
                int nt_img_reload;
                if (hasHistory) {
                    text = getResources().getString(R.string.xn_down_more_history);
                    nt_img_reload = R.drawable.nt_img_down_history;
                } else {
                    text = getResources().getString(R.string.xn_no_more_history);
                    nt_img_reload = R.drawable.nt_img_message_history;
                    mListView.setHasMoreStatus(true, false);
                }
                msg_refresh_top_hint.setText(text);
                msg_refresh_top_hint.setCompoundDrawablesWithIntrinsicBounds(nt_img_reload, 0, 0, 0);
                msg_refresh_top_hint.setVisibility(View.VISIBLE);
                NtLog.i_logic("loadHistoryHitAnimation");
                ObjectAnimator msg_refresh_top_hint_translation = ObjectAnimator.ofFloat(msg_refresh_top_hint, "translationY", -XNUIUtils.dip2px(getApplicationContext(), 80F), 0F);
                msg_refresh_top_hint_translation.setDuration(500);
                msg_refresh_top_hint_translation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        msg_refresh_top_hint.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                msg_refresh_top_hint.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                msg_refresh_top_hint_translation.start();
                animationList.add(msg_refresh_top_hint_translation);

            }
        });
    }

    /**
     * The first pull uses the first-load source only once, and only when isManualLoading is set.
     */
    private boolean isFirstRefresh = true;

    /**
     * Fetches one more page of 20 and tells the list whether more remain, showing the "no more"
     * hint when none do. After 100 ms it records the current row count, raises the page count,
     * redraws without jumping to the end and ends the refresh. Exceptions are printed, and the
     * finally block still completes the refresh.
     */
    @Override
    public void onRefresh() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (mListView == null) return;
                    boolean hasHis;
                    if (isFirstRefresh && isManualLoading) {
                        hasHis = NSDKMsgUtils.getInstance().showHistoryMsg(HYPERCOUNT);
                        isFirstRefresh = false;
                    } else {
                        hasHis = NSDKMsgUtils.getInstance().showHistoryMsgForDb(HYPERCOUNT);
                    }
                    mListView.setHasMoreStatus(true, hasHis);
                    if (!hasHis) loadHistoryHitAnimation(false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mListView.postDelayed(new Runnable() {
                        public void run() {
                            lastDisplayNum = mListView.getCount();
                            showMsgNumCount++;
                            showChatContent(showMsgNumCount, false);
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * The adapter gets a new ArrayList copy of the current messages and is limited to msgnum times
     * 20 rows. Without toEnd it keeps the reading position: if the list had 25 rows and now has
     * 45, loadmsgnum is 20 and row 21 is selected. A count that did not grow leaves the selection
     * alone.
     */
    private void showChatContent(final int msgnum, Boolean toEnd) {
        try {
            if (mAdapter != null && mListView != null) {
                mAdapter.setShowMsgNum(msgnum * HYPERCOUNT);
                ArrayList<NMsg> msglist = new ArrayList<>();
                msglist.addAll(NSDKMsgUtils.getInstance().getCurrentMsgList());
                mAdapter.setData(msglist);

                if (toEnd) {
                    mListView.setSelection(mListView.getCount() - 1);
                } else {
                    NtLog.i_logic("mListView.getCount==" + mListView.getCount() + ";lastDisplayNum=" + lastDisplayNum + ";selectmsgnum=" + msgnum);
                    int loadmsgnum = mListView.getCount() - lastDisplayNum;
                    if (loadmsgnum > 0) {
                        mListView.setSelection(loadmsgnum + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With autoconnect 1 the time comes from observer code 1004, and otherwise from the welcome
     * tip time.
     */
    public long getSendLogoMsgTime() {
        if (NSDKMsgUtils.getInstance().getCurrenctConversationManager().autoconnect == 1) {
            return sendLastTime;
        } else return NSDKMsgUtils.getInstance().welcomeTipTime;
    }

    /**
     * Marks the window open and clears the unread count, then tells the unread listener the count
     * is 0. The listener gets the template id when hasBeenListType is 0 and the waiter id
     * otherwise. Network tip, colours and avatars are refreshed each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SDKCoreManager.getInstance().getCurrenctConversationManager().chatWindowOpen = true;
        NSDKMsgUtils.getInstance().getCurrenctConversationManager().unReadMsgNum = 0;
        if (null != NSDKMsgUtils.getInstance()._OnUnreadmsgListener) {
            NSDKMsgUtils.getInstance()._OnUnreadmsgListener.onUnReadMsg(GlobalUtil.hasBeenListType == 0 ? globalUtil.templateId : SDKCoreManager.getInstance().getCurrenctConversationManager().waiterId, "", "", 0L, 0);
        }
        resumeNetStatus();
        setRootColor();
        setHeadColor();
        clearNotifyMsg();//去除通知栏消息
    }

    /**
     * Checked in order: the multi-agent icon; the default agent icon for waiter type 3 with an
     * empty URL; a downloaded portrait for a non-empty URL with any other type; nt_cust_serv for
     * every remaining case, including a null URL.
     */
    private void setHeadColor() {
        NConversationManager manager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
        if (isMoreTalk) {
            nt_iv_newchatwindow_kficon.setImageDrawable(XNThemeManager.getDrawable(R.drawable.nt_newchatwindow_waiters_icon));
            nt_iv_newchatwindow_kficon_detail.setImageDrawable(XNThemeManager.getDrawable(R.drawable.nt_newchatwindow_waiters_icon));
        } else if (manager.waiterIconUrl != null && manager.waiterIconUrl.length() == 0 && manager.waiterType == 3) {
            nt_iv_newchatwindow_kficon.setImageDrawable(XNThemeManager.getDrawable(R.drawable.nt_icon_defualt_kef));
            nt_iv_newchatwindow_kficon_detail.setImageDrawable(XNThemeManager.getDrawable(R.drawable.nt_icon_defualt_kef));
        } else if (manager.waiterIconUrl != null && manager.waiterIconUrl.length() != 0 && manager.waiterType != 3) {
            loadWaiterportrait(nt_iv_newchatwindow_kficon);
            loadWaiterportrait(nt_iv_newchatwindow_kficon_detail);
        } else {
            nt_iv_newchatwindow_kficon.setImageDrawable(XNThemeManager.getDrawable(R.drawable.nt_cust_serv));
            nt_iv_newchatwindow_kficon_detail.setImageDrawable(XNThemeManager.getDrawable(R.drawable.nt_cust_serv));
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not only chat ones.
     */
    private void clearNotifyMsg() {
        NotificationManager manager = (NotificationManager) GlobalUtilFactory.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != manager) manager.cancelAll();
    }

    /**
     * Only shows or hides the offline tip. netFlag is not touched, so no reconnect is triggered
     * here.
     */
    private void resumeNetStatus() {
        //回到前台的时候，检查网络状态
        ConnectivityManager manager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            NtLog.e_logic("resumeNetStatus:" + (null != info && info.isConnected()));
            nt_rl_newchatwindow_nettip.setVisibility(null != info && info.isConnected() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The last message is saved before super.onPause. The window-open and queuing flags are
     * cleared afterwards.
     */
    @Override
    protected void onPause() {
        mPresenter.saveLastMsg();
        super.onPause();
        NConversationManager manager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
        manager.chatWindowOpen = false;
        manager.isQueuing = false;
    }

    /**
     * Back is always consumed here, so the system never finishes the activity directly.
     * backFunction decides what happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backFunction();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NSDKMsgUtils.getInstance().getCurrenctConversationManager().chatWindowOpen = false;
    }

    /**
     * Stores the ids and the serializable GlobalUtil so onCreate and initSDKData can rebuild the
     * session after the system kills the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_GOODIDS_ID, goodsId);
        outState.putSerializable(KEY_GLOBALUTIL, globalUtil);
        outState.putString(KEY_TEMPLETE_ID, templateId);
    }

    /**
     * Running count of hyperlink messages, used only inside vOnNotifyFreshListview and reset
     * afterwards.
     */
    private int hypernum = 0; //超链数量

    /**
     * The whole cleanup shares one try, so an exception skips the remaining steps, while
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            hypernum = 0;
            if (transferTimer != null) transferTimer.cancel();
            chatOperator.destroy();
            mLoadingConfigAnim.stop();
            ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).deleteObservers();
            ObserverTools.getInstance(ObMsgBean.CHAT_AVATAR).deleteObservers();
            NSDKMsgUtils.getInstance().setNChatUICoreListener(null);
            bubbleTool.clean();
            if (null != animationList) {
                for (ValueAnimator animator : animationList) {
                    if (null != animator) {
                        animator.cancel();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Walks the list from newest to oldest and counts type 15 messages. Once more than 20 are
     * seen, older ones become type 11 with the expired text. With 23 such messages, the 3 oldest
     * are replaced. The caller's list is changed in place. Status 3 skips the delayed scroll to
     * the end.
     */
    public void vOnNotifyFreshListview(List<NMsg> message, int statusID) {
        if (mListView != null) {
            if (null == mAdapter) {
                mAdapter = new ChatMsgAdapter(context);
            }
            NtLog.i_logic("UI刷新了" + statusID + "     msglistsize:" + message.size());
            if (0 != message.size()) {
                for (int i = 0; i < message.size(); i++) {
                    if (message.get((message.size() - i - 1)).msgType == 15) {
                        hypernum++;
                        if (hypernum > HYPERCOUNT) {
                            message.get((message.size() - i - 1)).msgType = 11;
                            message.get((message.size() - i - 1)).msgContent = getResources().getString(R.string.xn_sdk_msgoutdate);
                        }
                    }
                }
                hypernum = 0;
            }
            mAdapter.setData(message);
            mListView.requestLayout();
            if (statusID != 3) {
                setSelection();
            }
        }
    }

    /**
     * The 300 ms delay gives the list time to lay out new rows before it scrolls to the last one.
     */
    private void setSelection() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.setSelection(mListView.getCount());
            }
        }, 300);
    }

    //加载历史消息提示
    public void vOnNotifyFreshHistoryMsg(boolean isHaveMsg, long time) {
        // Adds the history tip and counts the visit only the first time history exists. Later
        // calls do nothing.
        if (firstLoadHisMsg && isHaveMsg) {
            NSDKMsgUtils.getInstance().sendSystemMsg("historytip", getResources().getString(R.string.xn_historyinfo), time);
            NSDKMsgUtils.getInstance().getCurrenctConversationManager().comeToChatWindowNum++;
            firstLoadHisMsg = false;
        }
    }

    /**
     * Empty names are ignored here, so setKeFuInfo never falls back to the default label from this
     * path.
     */
    public void vOnNotifyQueuingKFName(String kfName) {
        if (!TextUtils.isEmpty(kfName)) {
            setKeFuInfo(kfName);
        }
    }

    /**
     * Statuses 0 and 5 drop queue tips and add an offline tip; the leave-message wording is used
     * when leaveuseable is 1. Status 1 posts observer code 1001, which stops the spinner, and
     * removes queue, offline and failure tips. Status -1 posts 1000, which starts it. Other values
     * only refresh the name and operator.
     */
    public void vOnNotifyKefuStatus(String waiterName, int kefuStatus) {
        NtLog.i_logic("客服状态:" + kefuStatus);
        setKeFuInfo(waiterName);
        NConversationManager manager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
        if (chatOperator != null) {
            chatOperator.refreshEvaluateFunction(false);
            chatOperator.refreshRobotStatus();
        }
        switch (kefuStatus) {
            case 0:
            case 5:
                //客服离线
                String temp = manager != null && manager.leaveuseable == 1
                        ? getApplicationContext().getResources().getString(R.string.xn_kefu_offlinetoleave)
                        : getApplicationContext().getResources().getString(R.string.xn_kefu_offline);
                NSDKMsgUtils.getInstance().removeSameMsg("queen");
                NSDKMsgUtils.getInstance().sendSystemMsg("offline", temp);
                break;
            case 1:
                //客服接通
                ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1001);
                NSDKMsgUtils.getInstance().removeSameMsg("queen", "offline", "serverfailed");
                mAdapter.notifyDataSetChanged();
                break;
            case -1:
                //服务无响应
                ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1000);
                break;
        }
    }

    public void vOnNotifyConverStatus(int mode) {
        loadHistoryMsg(mode);
    }

    /**
     * isManualLoading is true only when autoconnect is not 1, the history mode is 0 and mode is 1.
     * In that case, if history exists, the "pull for more" hint is shown once.
     */
    private void loadHistoryMsg(int mode) {
        if (isFirstCheckMode) {
            mPresenter.showHistoryMsg(mode);
            isManualLoading = ((NSDKMsgUtils.getInstance().getCurrenctConversationManager().autoconnect != 1)
                    && (globalUtil.getHistoryDataMode() == 0) && (mode == 1));
            if (NSDKMsgUtils.getInstance().hashHistoryMsg() && isManualLoading)
                loadHistoryHitAnimation(true);
            isFirstCheckMode = false;
        }
    }

    /**
     * evalType 0 is passed on as true to refreshEvaluateFunction; any other value as false.
     */
    public void vOnNotifyEvaluatedResult(int evalType, String evalMsg, long time) {
        // 设置评价样式
        NSDKMsgUtils.getInstance().sendSystemMsg("evaluate", evalMsg, time);
        chatOperator.refreshEvaluateFunction((evalType == 0));
    }


    /**
     * Opens the rating screen with evatype 1 under request code 1000, so a 2000 result also closes
     * the window.
     */
    public void vOnNotifyInviteEvaluate(String tip) {
        Intent i = new Intent(context, ValuationActivity.class);
        i.putExtra("evatype", 1);
        startActivityForResult(i, 1000);
    }

    /**
     * Voice is enabled when voice info is on, or when recognition is on and an SttProxy exists; &&
     * binds tighter than ||. The company name fills the detail label even when empty. A weighted
     * length below 20 gives 34 px text and 20 or more gives 26 px.
     */
    public void notifySettingsInfo(String companyName) {
        if (chatOperator != null) {
            chatOperator.initData();
            XNEmotion.getInstance().initEmotionFunction(ChatActivity.this);
            GlobalUtil gu = GlobalUtilFactory.getGlobalUtil();
            if (gu == null) return;
            chatOperator.setVoiceEnable(gu.enable_voiceInfo != 0 || gu.enable_voice_recognition != 0 && SttProxy.getInstance() != null);
            chatOperator.setEmojiEnable(gu.enable_face != 0);
        }
        nt_tv_newchatwindow_kfname_detail.setText(TextUtils.isEmpty(companyName) ? "" : companyName);
        if (!TextUtils.isEmpty(companyName)) {
            NtLog.i_logic("公司名称 : " + companyName);
            if (String_length(companyName) < 20) {
                nt_tv_corporation_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f);
            } else {
                nt_tv_corporation_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26f);
            }
            nt_tv_corporation_name.setText(TextUtils.isEmpty(companyName) ? "" : companyName);
        }
    }

    /**
     * For example, a name of 8 matching characters and 4 others counts 8×2+4 = 20, which already
     * selects the smaller size.
     */
    private int String_length(String value) {
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        // 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
        for (int i = 0; i < value.length(); i++) {
            // 获取一个字符
            String temp = value.substring(i, i + 1);
            // 判断是否为中文字符
            if (temp.matches(chinese)) {
                // 中文字符长度为2
                valueLength += 2;
            } else {
                // 其他字符长度为1
                valueLength += 1;
            }
        }
        return valueLength;
    }

    //新接待转接提示
    public void vOnShowTransferTip(String kfname, final int timeout, final String taskid) {
        // The first "xx" and every "xx" in the message template become the agent name. Each "0" in
        // the time template becomes the remaining seconds. Any earlier countdown is cancelled
        // first. With timeout 10, ticks show 9 down to 0; at 0 the task cancels itself, hides the
        // tip, reports result 3 and adds a system message. The cancel button reports the same
        // result with different wording.
        if (globalUtil.clientType == 1) {
            rl_transfer.setVisibility(View.VISIBLE);
            if (transferMsgTemplate == null) transferMsgTemplate = tv_transfer_msg.getText().toString();
            String text = transferMsgTemplate.replace("xx", kfname);
            tv_transfer_msg.setText(text);
            if (transferTimeTemplate == null) transferTimeTemplate = tv_transfer_time.getText().toString();
            final String time = transferTimeTemplate;
            if (transferTimer != null) transferTimer.cancel();
            count = 0;
            transferTimer = new Timer();
            // Ticks every second from one second after the tip is shown, and stops at zero.
            transferTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 视图只能在主线程中更新
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            count++;
                            int sec = timeout - count;
                            String time2 = time.replace("0", String.valueOf(sec));
                            tv_transfer_time.setText(time2);
                            // cancel here resolves to the enclosing TimerTask, so only this
                            // countdown stops.
                            if (sec == 0) {
                                cancel();
                                rl_transfer.setVisibility(View.GONE);
                                SDKCoreManager.getInstance().sendConversationCooperateResult(globalUtil.converId, 1, taskid, 3, "");
                                NSDKMsgUtils.getInstance().sendSystemMsg("conversationsumcance", getResources().getString(R.string.xn_app_undefine));
                            }
                        }
                    });
                }
            }, 1000, 1000);

            tv_transfer_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (transferTimer != null) transferTimer.cancel();
                    rl_transfer.setVisibility(View.GONE);
                    SDKCoreManager.getInstance().sendConversationCooperateResult(globalUtil.converId, 1, taskid, 3, "");
                    NSDKMsgUtils.getInstance().sendSystemMsg("conversationsumcance", getResources().getString(R.string.xn_app_cancelswift));
                }
            });
        }
    }

    public void vSendTransferResult(int sendStatus, String taskid) {

    }

    /**
     * The web page is opened only when plan is 2, a URL is set and leave-message is available.
     * Otherwise the native form opens. The chat window closes in both cases.
     */
    public void vNotifyEnterLeavmsg() {
        if (globalUtil.leaveMsgPlan == 2 && !TextUtils.isEmpty(globalUtil.leaveMsgURL) && globalUtil.isAvailableLeavemsg) {
            Intent data = new Intent(this, XNExplorerActivity.class);
            data.putExtra("urlintextmsg", globalUtil.leaveMsgURL);
            startActivity(data);
        } else {
            Intent data = new Intent(this, LeaveMsgActivity.class);
            startActivity(data);
        }
        closeChatWindow();
    }

    /**
     * The new status is passed with the current agent name, and the later close JSON carries it
     * too.
     */
    public void vOnNotifyVistorStatus(int chatstatus) {
        this.chatstatus = chatstatus;
        mPresenter.setNameView(chatstatus, kf_name);
    }

    public void vOnNotifySetWebView(int color, String titleText) {

    }

    public void vOnNotifyOpenHyperPage(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    /**
     * Only the closing animators report here, so this finishes hiding the panel once its fade or
     * shrink ends. The check skips the work if the panel was reopened meanwhile. The spinner
     * reappears if it is still running.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        if (!isShowtKeFuInfo) {
            nt_iv_newchatwindow_kficon.setVisibility(View.VISIBLE);
            if (loadingAimator != null && loadingAimator.isRunning()) {
                msg_loading.setVisibility(View.VISIBLE);
            }
            nt_tv_newchatwindow_empty.setVisibility(View.GONE);
            nt_chat_kef_detail.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Moves the animated int value into the panel's layout height, so the views below it shift as
     * it grows or shrinks.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        nt_chat_kef_detail.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
        nt_chat_kef_detail.requestLayout();
    }

    /**
     * 1000 starts the spinner only while the detail panel is closed, and 1001 stops it. 1002
     * scrolls smoothly to the end and 1003 reloads both avatars. 1004 expects a Long in params[0].
     */
    @Override
    public void onNext(int vid, Object... params) {
        switch (vid) {
            case 1000:
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isShowtKeFuInfo) {
                            msgLoadingAnimation(true);
                            msg_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case 1001:
                runOnUiThread(new Runnable() {
                    public void run() {
                        msgLoadingAnimation(false);
                        msg_loading.setVisibility(View.GONE);
                    }
                });
                break;
            case 1002:
                NtLog.e_logic("拉到到position" + mAdapter.getCount());
                mListView.smoothScrollToPosition(mAdapter.getCount());
                break;
            case 1003:
                //重新设置头像
                loadWaiterportrait(nt_iv_newchatwindow_kficon);
                loadWaiterportrait(nt_iv_newchatwindow_kficon_detail);
                break;
            case 1004:
                sendLastTime = (long) params[0];
                break;
        }
    }

    //软键盘弹出
    @Override
    public void inputShow(boolean enable) {
        // Stretching of the elements above the input is turned off while the keyboard is up and
        // back on when it hides.
        if (enable) chatOperator.enableAboveElementStretch(false);
        else chatOperator.enableAboveElementStretch(true);
    }
}
