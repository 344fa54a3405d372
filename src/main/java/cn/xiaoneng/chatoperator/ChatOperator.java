/*
 * Implements a chat input bar as a FrameLayout that holds the edit text, the voice, emoji,
 * transfer and send buttons, a bottom function grid, an input-guide list and a container of
 * extension panels. init must run once after inflation with the hosting FragmentActivity. It finds
 * the child views, fills the grid, adds every distinct panel fragment to the container hidden, and
 * wires the listeners and the guide presenter. After that, each UI change goes through
 * setExtensionStatus, which records the previous and current ExtensionStatus, updates the button
 * icons and the soft keyboard, shows only the fragment mapped to the current status, and syncs the
 * grid's checked item. Panels and grid items call back through mExtensionHandler using integer
 * message codes.
 */
package cn.xiaoneng.chatoperator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.xiaoneng.api.Ntalker;
import cn.xiaoneng.chatoperator.voice.VoiceFragment;
import cn.xiaoneng.chatuicore.NChatUIUtil;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.funcplus.FunctionSettingsBody;
import cn.xiaoneng.inputguide.InputGuideAdapter;
import cn.xiaoneng.inputguide.InputGuideBean;
import cn.xiaoneng.inputguide.InputGuideContract;
import cn.xiaoneng.inputguide.InputGuidePresenterImpl;
import cn.xiaoneng.richtext.NHyperMsg;
import cn.xiaoneng.stt.SttProxy;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ToastUtils;
import cn.xiaoneng.utils.common.XNGeneralDialog;
import cn.xiaoneng.utils.common.XNThemeManager;
import cn.xiaoneng.utils.common.XNTimer;
import cn.xiaoneng.utils.common.XNUIUtils;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own click listener for the four input buttons and as the view side of the
 * input-guide presenter, which calls back onGuideUpdate.
 */
public class ChatOperator extends FrameLayout implements View.OnClickListener, IChatControl, IChatOperatorEvent, InputGuideContract.InputGuideView<InputGuideContract.InputGuidePresenter> {

    /**
     * Many methods call mActivity.get() without a null check, so they are only usable between
     * init, which sets this, and destroy, which clears it.
     */
    private WeakReference<FragmentActivity> mActivity;
    private Context mContext;  //暂时无用
    public InputMethodManager mInputMethodManager;
    private FrameLayout mExtensionContainer; //FunctionContainer
    private ChatOperatorBottomAdapter mChatOperatorBottomAdapter;
    private ImageView mBtnVoice; //Voice
    private ImageView mBtnTransfer;//人工
    private EditText mEditTextContent;
    private ImageView mBtnEmoji; //Emoji
    private ImageButton mBtnSend;//发送button
    private GridView mGridView;  //底部提示栏
    /**
     * The view above this bar, whose LinearLayout weight and height enableAboveElementStretch
     * switches between stretching and a fixed size.
     */
    private View mAboveElement;  //ConversationView
    /**
     * Set through handler message 5. While true, setExtensionStatus ignores every change, the
     * screen is kept on, and touching the edit text hides the keyboard instead of opening input.
     */
    private boolean mInterceptStatusChange;
    private WebView wv_buttom; //底部栏
    private ListView mLvGuide; //引导页
    private InputGuideAdapter mInputGuideAdapter; //引导页适配器
    private InputGuideContract.InputGuidePresenter mPresenter;
    private WeakReference<OnTouchListener> onTouchListener;
    private FragmentManager mFragmentManager;
    /**
     * Posted 20 ms after each keyboard show or hide. It lets the above element stretch again and
     * asks the fragment for the current status to apply its default container height.
     */
    private Runnable mAboveHeightRelease = new Runnable() {
        @Override
        public void run() {
            enableAboveElementStretch(true);
            setProperContainerHeight();
        }
    };
    /**
     * Never filled; passed to the guide adapter with an empty keyword to clear the guide list.
     */
    private final List<String> mEmptyInputGuideList = new ArrayList<>();
    /**
     * HIDE and INPUT share one EmptyFragment instance, so values() holds that fragment twice.
     */
    private Map<ExtensionStatus, BaseChatExtensionFragment> mExtensionMap; //所有控制条的内容存放入此Map
    private ExtensionStatus mCurrentExtensionStatus; //当前状态
    /**
     * Read by checkInput to tell whether the bar is leaving INPUT, which requires hiding the
     * keyboard.
     */
    private ExtensionStatus mLastExtensionStatus; //上一个状态
    private boolean mHasFinishedInit = false;

    public ChatOperator(@NonNull Context context) {
        super(context);
    }

    public ChatOperator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatOperator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reapplies the current status whenever visibility changes. Before any status has been set
        // the value is null, and setExtensionStatus returns at once.
        setExtensionStatus(mCurrentExtensionStatus);
    }

    //初始化FragmentManager 功能控制条管理
    private void initFragmentManager() {
        // Needs mActivity, so init assigns it before calling this.
        mFragmentManager = mActivity.get().getSupportFragmentManager();
    }


    private void initView() {
        try {

            mInputMethodManager = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            long startTime = System.currentTimeMillis();

            NtLog.i_logic("opt111111111  " + (System.currentTimeMillis() - startTime));

            mBtnVoice = (ImageView) findViewById(R.id.btn_voice);
            mBtnTransfer = (ImageView) findViewById(R.id.btn_transfer);
            mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
            mBtnEmoji = (ImageView) findViewById(R.id.btn_face);
            mBtnSend = (ImageButton) findViewById(R.id.btn_send);
            mExtensionContainer = (FrameLayout) findViewById(R.id.fl_extension_container);
            mGridView = (GridView) findViewById(R.id.nt_chat_grid_bottom_navigation);
            wv_buttom = (WebView) findViewById(R.id.wv_buttom);
            // A missing view or a failed cast is only printed, which leaves the later fields null.
            mLvGuide = (ListView) findViewById(R.id.lv_guide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化功能面板Fragment
     */
    private void initExtensions() {
        // Also reached lazily from switchExtensionByCurrentStatus when the map has not been built
        // yet.
        initExtensionMap();
    }


    private void initExtensionMap() {
        try {
            mExtensionMap = new HashMap<>();
            FuncFragment funcFragment = new FuncFragment();
            EmojiFragment emojiFragment = new EmojiFragment();

            EmptyFragment emptyFragment = new EmptyFragment();
            VoiceFragment voiceFragment = new VoiceFragment();
            CameraSelectFragment cameraSelectFragment = new CameraSelectFragment();
            // Both HIDE and INPUT show the empty fragment, so the container shows no panel while
            // the keyboard is in use.
            mExtensionMap.put(ExtensionStatus.HIDE, emptyFragment);
            mExtensionMap.put(ExtensionStatus.INPUT, emptyFragment);
            mExtensionMap.put(ExtensionStatus.VOICE, voiceFragment);
            mExtensionMap.put(ExtensionStatus.EMOJI, emojiFragment);
            mExtensionMap.put(ExtensionStatus.PLUS, funcFragment);
            mExtensionMap.put(ExtensionStatus.ALBUM, cameraSelectFragment);
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            // Six map entries hold five distinct fragments. The set keeps the shared EmptyFragment
            // from being added to the same transaction twice, which a FragmentManager rejects.
            Set<BaseChatExtensionFragment> mSet = new HashSet<>(mExtensionMap.values()); //去重
            for (BaseChatExtensionFragment item : mSet) {
                // Every panel gets the shared handler and the edit text, so it can post status
                // changes or insert text. The first argument is passed as 100.
                item.setChatArguments(100, mExtensionHandler, mEditTextContent);
                mFragmentTransaction.add(R.id.fl_extension_container, item);
                // Each fragment is added and then hidden right away, so nothing is visible until
                // switchExtensionByCurrentStatus shows one.
                mFragmentTransaction.hide(item);
            }
            // Allowing state loss lets the commit go ahead even after the activity has saved its
            // state, at the risk of the change not being restored.
            mFragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化底部导航栏
     */
    public void initData() {
        try {
            // Registers a settings plus-function and its click listener with the SDK singleton
            // before the bottom list is read from NChatUIUtil.
            Ntalker.getInstance().addPlusFunction("设置", R.drawable.nt_chat_setting_icon);
            Ntalker.getInstance().setOnPlusFunctionClickListener(new OnPlusFunctionClickListenerImp());
            NChatUIUtil.getIns().setNewChatFunctions(mActivity.get());
            final ArrayList<FunctionSettingsBody> list = NChatUIUtil.getIns().getChatBottomList(mActivity.get());
            // The grid adapter gets the same handler as the panels, so tapping a grid item can
            // drive status changes.
            mChatOperatorBottomAdapter = new ChatOperatorBottomAdapter(getContext(), mExtensionHandler);
            mChatOperatorBottomAdapter.setList(list);
            mGridView.setAdapter(mChatOperatorBottomAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        try {
            //软键盘弹出监听
            this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (InputHeightUtil.isSoftInputOnShow(mActivity.get())) {
                        int inputHeight = InputHeightUtil.getInputHeight(mActivity.get());
                        ChatOperator.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        NtLog.e_logic("ChatOperator", "InputHeight : " + inputHeight);
                    }
                }
            });

            // On ACTION_DOWN in the edit text, it opens input or, while recording intercept is on,
            // hides the keyboard. It returns false so the EditText still handles the touch for
            // focus and cursor placement. The field holds the listener weakly, and the EditText's
            // own reference is what keeps it alive.
            onTouchListener = new WeakReference<OnTouchListener>(new OnTouchListener() {
                @Override
                public boolean onTouch(View _view, MotionEvent _event) {
                    if (_view.getId() == R.id.et_sendmessage && _event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mInterceptStatusChange) {
                            hideInputSmoothly();
                        } else {
                            changeToInputFromOtherStatus();
                        }

                    }
                    return false;
                }
            });
            mEditTextContent.setOnTouchListener(onTouchListener.get());
            mBtnVoice.setOnClickListener(this);
            mBtnTransfer.setOnClickListener(this);
            mBtnEmoji.setOnClickListener(this);
            mBtnSend.setOnClickListener(this);
            mEditTextContent.addTextChangedListener(mTextWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each edit sends the text to the guide presenter for suggestions and sends it as a typing
     * preview. After the edit, the send button shows only while the trimmed text is non-empty.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence mTemp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mPresenter != null) {
                if (s != null) {
                    mPresenter.onEditContentChanged(s.toString());
                }
            }
            this.mTemp = s;

            if (s != null) {
                sendPredictMsg(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable content) {
            try {
                // For example, "   " trims to length 0, so the send button becomes INVISIBLE and
                // keeps its space in the layout.
                if (content.toString().trim().length() != 0) {
                    mBtnSend.setVisibility(View.VISIBLE);
                } else {
                    mBtnSend.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 初始化输入引导
     */
    private void initInputGuide() {
        try {
            // The presenter gets this view and answers through onGuideUpdate.
            mPresenter = new InputGuidePresenterImpl(getContext(), this);
            mInputGuideAdapter = new InputGuideAdapter(getContext());
            mLvGuide.setAdapter(mInputGuideAdapter);
            mLvGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mLvGuide != null) {
                        ListAdapter guideListAdapter = mLvGuide.getAdapter();
                        if (guideListAdapter != null && guideListAdapter instanceof InputGuideAdapter) {
                            InputGuideAdapter adapter = (InputGuideAdapter) guideListAdapter;
                            // setText fires the text watcher, which sends the new text to the
                            // presenter. The list is then cleared, so the chosen item does not
                            // stay shown.
                            replaceEditContentByGuideItem(adapter.getItem(position));
                            mInputGuideAdapter.updateData("", mEmptyInputGuideList);
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据条件切换View
     */
    private void switchViewByRobot() {

        GlobalUtil mGlobalUtil = GlobalUtilFactory.getGlobalUtil();
        NConversationManager mConversationManager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
        if (mGlobalUtil == null || mConversationManager == null) {
            return;
        }
        // A waiterType of 3 shows transfer and voice according to the global flags, and voice also
        // requires an STT kernel. Any other type hides transfer and applies the voice and emoji
        // flags through the setters, which can also close an open panel.
        if (mConversationManager.waiterType == 3) {
            mBtnTransfer.setVisibility(mGlobalUtil.enable_staffservice == 1 ? VISIBLE : GONE);
            mBtnVoice.setVisibility(mGlobalUtil.enable_voice_recognition == 1 && SttProxy.kernal() != null ? VISIBLE : GONE);
        } else {
            mBtnTransfer.setVisibility(GONE);
            setVoiceEnable(mGlobalUtil.enable_voiceInfo != 0);
            setEmojiEnable(mGlobalUtil.enable_face != 0);
        }
    }

    /**
     * 拦截输入框点击等状态变化，用于录音状态
     */
    private void interceptStatusChange(boolean _b) {
        // Also sets or clears FLAG_KEEP_SCREEN_ON on the activity window, so the screen stays on
        // while intercepting.
        mInterceptStatusChange = _b;

        if (mActivity != null) {
            if (mInterceptStatusChange)
                mActivity.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else mActivity.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (mEditTextContent != null) {
        }
    }

    /**
     * 聊天输入框获得焦点
     */
    private void changeToInputFromOtherStatus() {
        setExtensionStatus(ExtensionStatus.INPUT);
    }

    /**
     * 输入框情况下切换fragment
     */
    private void toggleExtensionStatusWithInput(ExtensionStatus status) {
        if (status == null) {
            return;
        }
        if (status.equals(mCurrentExtensionStatus)) {
            setExtensionStatus(ExtensionStatus.INPUT);
        } else {
            setExtensionStatus(status);
        }
    }

    /**
     * This is the single entry point for status changes. The previous status must be saved before
     * the view checks run, because checkInput compares both values. Fragment visibility and the
     * grid's checked item follow after that.
     */
    private void setExtensionStatus(ExtensionStatus status) {
        NtLog.i_logic("ChatOperator", "ExtensionStatus : " + status);
        if (status == null || mInterceptStatusChange) {
            return;
        }
        mLastExtensionStatus = mCurrentExtensionStatus;
        mCurrentExtensionStatus = status;
        switchViewByCurrentStatus();
        switchExtensionByCurrentStatus();
        if (mChatOperatorBottomAdapter != null)
            mChatOperatorBottomAdapter.resetCheck(mCurrentExtensionStatus);
    }

    private void switchExtensionByCurrentStatus() {
        try {
            if (mExtensionMap == null) {
                // Builds the map lazily if a status change arrives before init has created it.
                initExtensions();
            }
            if (mFragmentManager == null) {
                return;
            }
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (BaseChatExtensionFragment extension : mExtensionMap.values()) {
                // Fragments are compared by instance, so the shared EmptyFragment is shown for
                // HIDE or INPUT. It is visited twice with the same result.
                if (extension.equals(mExtensionMap.get(mCurrentExtensionStatus))) {
                    transaction.show(extension);
                    extension.onVisiabilityChanged(true);
                } else {
                    transaction.hide(extension);
                    extension.onVisiabilityChanged(false);
                }
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void switchViewByCurrentStatus() {
        // Order matters only in that checkInput handles the keyboard and heights, while the other
        // checks only swap icons.
        checkInput();
        checkVoice();
        checkEmoji();
        checkFunc();
    }

    private void checkInput() {
        // Entering INPUT focuses the edit text and shows the keyboard if it is not up yet. Leaving
        // INPUT, say INPUT to EMOJI, hides the keyboard. Moving between two non-input states only
        // resets the panel height.
        if (ExtensionStatus.INPUT.equals(mLastExtensionStatus) || ExtensionStatus.INPUT.equals(mCurrentExtensionStatus)) {
            if (ExtensionStatus.INPUT.equals(mCurrentExtensionStatus)) {
                if (!InputHeightUtil.isSoftInputOnShow(mActivity.get())) {
                    mEditTextContent.requestFocus();
                    showInputSmoothly();
                }
            } else {
                hideInputSmoothly();
            }
        } else {
            setProperContainerHeight();
        }
    }

    private void checkVoice() {
        // While the voice panel is open, the button shows the keyboard icon, and tapping it
        // returns to INPUT through the toggle.
        mBtnVoice.setImageDrawable(XNThemeManager.getDrawable(ExtensionStatus.VOICE.equals(mCurrentExtensionStatus) ? R.drawable.nt_chat_keyboard2 : R.drawable.nt_chat_voice2));
    }


    private void checkEmoji() {
        mBtnEmoji.setImageDrawable(XNThemeManager.getDrawable(ExtensionStatus.EMOJI.equals(mCurrentExtensionStatus) ? R.drawable.nt_chat_keyboard2 : R.drawable.nt_chat_face2));
    }

    private void checkFunc() {
        //+号没有任何处理 return
    }

    private void showInputSmoothly() {
        // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
        mInputMethodManager.showSoftInput(mEditTextContent, 1);
        // The above element's stretch and the panel height are restored 20 ms later, through
        // mAboveHeightRelease, and not in this call.
        postDelayed(mAboveHeightRelease, 20);
    }

    private void hideInputSmoothly() {
        // HIDE_NOT_ALWAYS keeps a keyboard that the user opened explicitly. The same delayed
        // restore follows.
        mInputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        postDelayed(mAboveHeightRelease, 20);
    }

    private void setProperContainerHeight() {
        if (mExtensionMap != null) {
            BaseChatExtensionFragment baseChatExtensionFragment = mExtensionMap.get(mCurrentExtensionStatus);
            if (baseChatExtensionFragment != null) {
                baseChatExtensionFragment.requestDefaultContainerHeight();
            }
        }
    }


    /**
     * true sets weight 1 and height 0, so the view fills the space left in its LinearLayout. false
     * sets weight 0 and freezes its height at the current pixel height. Layout params that are not
     * LinearLayout's are left untouched.
     */
    public void enableAboveElementStretch(boolean enable) {
        if (mAboveElement != null) {
            ViewGroup.LayoutParams params = mAboveElement.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
                layoutParams.weight = enable ? 1 : 0;
                params.height = enable ? 0 : mAboveElement.getHeight();
                mAboveElement.setLayoutParams(params);
            }
        }
    }


    // 功能面板通过此Handler回调控制条
    private Handler mExtensionHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    switchFunctionHeight(msg.arg1);
                    break;
                case 2:
                    setTextToEdit((String) msg.obj);
                    break;
                case 3:
                    toggleExtensionStatusWithInput((ExtensionStatus) msg.obj);
                    break;
                case 4:
                    setExtensionStatus((ExtensionStatus) msg.obj);
                    break;
                case 0:
                    hide();
                    break;
                case 5:
                    // An arg1 of 0 starts intercepting, and any other value ends it.
                    interceptStatusChange(msg.arg1 == 0);
                    break;
            }
        }

        ;
    };

    /**
     * @param height
     * @Title: switchFunctionHeight
     * @Description: 改变功能面板的高度
     */
    public void switchFunctionHeight(int height) {
        try {
            ViewGroup.LayoutParams params = mExtensionContainer.getLayoutParams();
            // Converts dp to pixels for the current density. For example, 200 dp on a density of
            // 2.0 gives about 400 px.
            params.height = XNUIUtils.dip2px(getContext().getApplicationContext(), height);
            mExtensionContainer.setLayoutParams(params);
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }


    private boolean isNotClickable(View view) {
        // Always false, so every click goes on to the conversation checks.
        return false;
    }

    /**
     * 点击发送按钮事件处理
     */
    private void sendNormalMsg() {
        final String msg = mEditTextContent.getText().toString();
        // The emptiness check uses the untrimmed text. The trimmed text is what gets its length
        // checked and is sent.
        if (!TextUtils.isEmpty(msg)) {
            checkMsgLenth(msg.trim());
        } else {
            Toast.makeText(GlobalUtilFactory.appContext,GlobalUtilFactory.appContext.getResources().getString(R.string.xn_toast_errorinput),Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * 发送信息之前验证
     */
    private void checkMsgLenth(String msg) {
        // Over 1000 characters is rejected with a toast. Between 401 and 1000 asks through a
        // dialog whether to send in parts. Up to 400 is sent at once and the field is cleared.
        if (msg.length() > 1000) {
            ToastUtils.getInstance().showToast(getContext().getApplicationContext(), getContext().getResources().getString(R.string.xn_inputtext_size));
            return;
        }

        if (msg.length() > 400) {
            String more = getResources().getString(R.string.xn_app_more_text);
            String fastinput = getResources().getString(R.string.xn_custom_send);
            String cancel = getResources().getString(R.string.xn_cancel);
            XNGeneralDialog dd = new XNGeneralDialog(mActivity.get(), R.style.XNDialog);
            // moreText receives the dialog's confirm callback, which does the split send.
            XNGeneralDialog dialog = dd.builder(dd, more, fastinput, cancel, moreText);
            dialog.show();
        } else {
            NSDKMsgUtils.getInstance().sendTextMsg(msg);
            mEditTextContent.setText("");
        }

    }


    /**
     * 用户发送消息 超过400个字符时按每400个字符分段发送
     */
    private XNGeneralDialog.OnCustomDialogListener moreText = new XNGeneralDialog.OnCustomDialogListener() {

        @Override
        public void back(String str) {
        }

        @Override
        public void confirm(String str) {
            // Any earlier split send on the shared timer is cancelled first. The untrimmed field
            // text is read again and cut into 400-character chunks. For example, 950 characters
            // gives temp 2, status 1 and size 3.
            xnTimer.cancel();
            final String msgbody = mEditTextContent.getText().toString();
            int temp = msgbody.length() / 400;
            final int status = msgbody.length() % 400 == 0 ? 0 : 1;
            final int size = temp + status;
            xnTimer.intervalTimeEnd(500, size, new XNTimer.OnIntervalTimeEndListener() {
                @Override
                public void OnIntervalTimeEnd(int _num) {
                    if (_num == size) {
                        // _num is treated as a 1-based chunk index, and the last chunk takes the
                        // remainder. With 950 characters the chunks are [0,400), [400,800) and
                        // [800,950).
                        NSDKMsgUtils.getInstance().sendTextMsg(msgbody.substring((_num - 1) * 400, msgbody.length()));
                    } else {
                        NSDKMsgUtils.getInstance().sendTextMsg(msgbody.substring((_num - 1) * 400, _num * 400));
                    }
                }
            });

            // The field is cleared at once, while msgbody keeps the text for the timer callbacks
            // that come later.
            mEditTextContent.setText("");
        }
    };

    /**
     * One timer is shared by all confirms, so a new confirm cancels an earlier sequence that has
     * not finished.
     */
    private XNTimer xnTimer = new XNTimer();


    /**
     * 发送正在输入
     */
    private void sendPredictMsg(CharSequence s) {
        // Runs on every text change, including the clear after a send and text set by panels or
        // guide items.
        NSDKMsgUtils.getInstance().sendPredictMsg(s.toString()); //正在输入
    }

    /**
     * 转接
     */
    private void sendRobotSwitchMsgLimited() {
        // Both the transfer button and rl_robot end up here, and it only forwards to the plain
        // switch request.
        sendRobotSwitchMsgNormal(); //人工
    }


    private void sendRobotSwitchMsgNormal() {
        NSDKMsgUtils.getInstance().sendRobotSwitchMsg(); //人工
    }


    @Override
    public void init(@NonNull FragmentActivity _context, View _aboveElement) {
        NtLog.i_logic("初始化 operator  time=" + getChildCount());
        mContext = _context;
        mActivity = new WeakReference<>(_context);
        mAboveElement = _aboveElement;
        initFragmentManager();
        long startTime = System.currentTimeMillis();
        initView();
        NtLog.i_logic("初始化 operator  " + (System.currentTimeMillis() - startTime));
        initData();
        initExtensions();
        initListener();
        initInputGuide();
        switchExtensionByCurrentStatus();
        updateButtonStatus();
        mHasFinishedInit = true;
    }

    @Override
    public boolean hasFinishedInit() {
        return mHasFinishedInit;
    }

    @Override
    public void setVoiceEnable(boolean _enable) {
        if (_enable) {
            mBtnVoice.setVisibility(VISIBLE);
        } else {
            if (ExtensionStatus.VOICE.equals(mCurrentExtensionStatus)) {
                setExtensionStatus(ExtensionStatus.HIDE);
            }
            mBtnVoice.setVisibility(GONE);
        }
    }

    @Override
    public void setEmojiEnable(boolean _enable) {
        if (_enable) {
            mBtnEmoji.setVisibility(VISIBLE);
        } else {
            if (ExtensionStatus.EMOJI.equals(mCurrentExtensionStatus)) {
                setExtensionStatus(ExtensionStatus.HIDE);
            }
            mBtnEmoji.setVisibility(GONE);
        }
    }


    @Override
    public void setModel(int type) {
    }


    @Override
    public void updateButtonStatus() {
    }

    @Override
    public void saveButtonStatus() {
    }


    /**
     * INPUT counts as hidden only while the soft keyboard is down, and a null status counts as
     * hidden.
     */
    @Override
    public boolean isHide() {
        if (mCurrentExtensionStatus != null) {
            if (ExtensionStatus.INPUT.equals(mCurrentExtensionStatus)) {
                return !InputHeightUtil.isSoftInputOnShow(mActivity.get());
            } else {
                return ExtensionStatus.HIDE.equals(mCurrentExtensionStatus);
            }
        }
        return true;
    }

    @Override
    public boolean hide() {
        setExtensionStatus(ExtensionStatus.HIDE);
        mInputGuideAdapter.updateData("", mEmptyInputGuideList);
        return false;
    }

    @Override
    public void refreshEvaluateFunction(boolean _b) {
        if (_b) {
            NChatUIUtil.getIns().setEvaluateSuccess(getContext().getApplicationContext());
        } else {
            NChatUIUtil.getIns().refreshEvaluateSuccess(getContext().getApplicationContext());
        }
        mChatOperatorBottomAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTextToEdit(String _msg) {
        // Text is not replaced while the user is typing in INPUT, and the exact string "." is
        // ignored.
        if (!ExtensionStatus.INPUT.equals(mCurrentExtensionStatus) && !_msg.equals(".") && mEditTextContent != null) {
            mEditTextContent.setText(_msg);
        }
    }

    @Override
    public String getTextFromEdit() {
        // Unlike getEditContent, this trims and returns "" after destroy.
        return mEditTextContent == null ? "" : mEditTextContent.getText().toString().trim();
    }

    @Override
    public void destroy() {
        // Call no other method after this one, because mActivity and mEditTextContent end up null.
        // Pending handler messages are dropped first so no callback reaches the nulled views.
        mExtensionHandler.removeCallbacksAndMessages(null);
        fixInputMethodManagerLeak(mActivity.get());
        mEditTextContent.removeTextChangedListener(mTextWatcher);
        // Clears the key listener's meta-key state spans stored on the Editable.
        TextKeyListener.clear(mEditTextContent.getText());
        mEditTextContent.setHint(null);
        mEditTextContent.setOnTouchListener(null);
        onTouchListener = null;
        mActivity = null;
        mEditTextContent = null;
    }

    /**
     * Uses reflection to null the private view fields of the platform InputMethodManager that
     * still point into the given context. Errors for each field are caught, so a field that does
     * not exist is skipped.
     */
    private void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (String param : arr) {
            try {
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    // Only views created from the context being destroyed are unlinked. The first
                    // view from another context stops the loop, leaving the later fields as they
                    // are.
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public boolean isEditFocused() {
        return mEditTextContent != null && mEditTextContent.isFocused();
    }

    @Override
    public void setEditFocus() {
        if (mEditTextContent != null) {
            mEditTextContent.requestFocus();
        }
    }

    @Override
    public void onOutClick() {
        // A tap outside the bar closes any open panel or keyboard, and does nothing when already
        // hidden.
        if (!ExtensionStatus.HIDE.equals(mCurrentExtensionStatus)) {
            hide();
        }
    }

    @Override
    public void refreshRobotStatus() {
        switchViewByRobot();
    }

    @Override
    public void setNavigationbar(String _viewurl, String _viewhtml) {
        // The web view is made visible and an NHyperMsg is built around it and the message. The
        // local reference is not kept.
        wv_buttom.setVisibility(View.VISIBLE);
        NMsg mcb = new NMsg();
        mcb.hyperurl = _viewurl;
        mcb.hyperhtml = _viewhtml;
        NHyperMsg mNHyperMsg = new NHyperMsg(wv_buttom, mcb);
    }

    @Override
    public void onClick(View _view) {
        if (isNotClickable(_view)) {
            return;
        }
        NConversationManager mConversationManager = NSDKMsgUtils.getInstance().getCurrenctConversationManager();
        if (mConversationManager == null) {
            return;
        }
        // While the conversation is queuing, every button, send included, only shows a toast.
        if (mConversationManager.isQueuing) {
            ToastUtils.getInstance().showNormalToast(getContext().getApplicationContext(), getContext().getResources().getString(R.string.xn_queuing_toast));
            return;
        }
        if (_view.getId() == R.id.btn_face) {
            toggleExtensionStatusWithInput(ExtensionStatus.EMOJI);
        } else if (_view.getId() == R.id.btn_voice) {
            toggleExtensionStatusWithInput(ExtensionStatus.VOICE);
        } else if (_view.getId() == R.id.btn_send) {
            sendNormalMsg();
        } else if (_view.getId() == R.id.rl_robot) {
            sendRobotSwitchMsgLimited();
        } else if (_view.getId() == R.id.btn_transfer) {
            sendRobotSwitchMsgLimited();
        }
    }

    @Override
    public String getEditContent() {
        // Returns null once destroy has cleared the field, and the text is not trimmed.
        return mEditTextContent != null ? mEditTextContent.getText().toString() : null;
    }


    @Override
    public void onGuideUpdate(InputGuideBean _bean) {
        NtLog.e_ui("InputGuide v update");
        if (mLvGuide != null && mInputGuideAdapter != null) {
            // The adapter gets the keyword along with the suggestions. An empty keyword with an
            // empty list is how other paths clear it.
            mInputGuideAdapter.updateData(_bean.getKeyword(), _bean.getGuideList());
        }
    }

    @Override
    public void replaceEditContentByGuideItem(String _content) {
        if (mEditTextContent != null) {
            // Setting the text fires the text watcher, so the presenter and the typing preview see
            // the new content.
            mEditTextContent.setText(_content);
        }
    }
}
