/*
 * Runs one live trivia room screen: it plays the room's stream on a TextureView, shows chat and
 * the online count, and reacts to room messages delivered over EventBus. onCreate registers with
 * EventBus and reads the live model from the arguments. onCreateView binds views, joins the room's
 * message channel and starts watching layout for the soft keyboard. Playback waits until the
 * TextureView's surface exists; the player is then created once and started once. Room messages
 * switch on their type to update counts, open the reward screen, forward game ids or schedule
 * leaving, and onDestroy releases what these steps set up.
 */
package com.wellara.trivia.room;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.ShareManager;
import com.wellara.trivia.hq.goldfinger.GoldfingerController;
import com.wellara.trivia.hq.goldfinger.event.PermissionEvent;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;
import com.wellara.trivia.hq.goldfinger.model.HqPermissionModel;
import com.wellara.trivia.hq.goldfinger.view.HQMainControlView;
import com.wellara.trivia.hq.goldfinger.view.RoomSurfaceControlLayout;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.mainpage.model.MainPageShareRoot;
import com.wellara.trivia.message.publicChat.PublicMessage;
import com.wellara.trivia.react.activity.ShareNormalReactActivity;
import com.wellara.trivia.react.activity.SharePassReactActivity;
import com.wellara.trivia.room.event.KeyboardHideEvent;
import com.wellara.trivia.room.dialog.CommonButtonDialog;
import com.wellara.trivia.room.dialog.YouWinDialog;
import com.wellara.trivia.room.model.PlayerOpenInfoModel;
import com.wellara.trivia.room.model.ReviveModel;
import com.wellara.trivia.room.publicmessage.PublicMessageEvent;
import com.wellara.trivia.room.view.ChatView;
import com.wellara.trivia.room.view.CustomTextureView;
import com.wellara.trivia.room.view.RoomChatHistoryView;
import com.wellara.trivia.share.ShareConfig;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrRevivedClick;
import com.wellara.trivia.util.KeyboardUtils;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.AppContext;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Subscription;
import rx.functions.Action0;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 参与直播间Fragment
 */
public class RoomFragment extends Fragment
        implements TextureView.SurfaceTextureListener,
                    View.OnClickListener,
                    RoomContract.InviteCodeHandler,
                    VideoEvent.EventListener {

    /**
     * Receives playback reports and game ids. It is installed through setListener and released in
     * onDestroy, and every use is guarded against null.
     */
    private RoomContract.RoomEventListener listener =   null;

    private CustomTextureView textureView           =   null;
    private VideoPlayer player;
    private Surface surface;
    /**
     * True until the first surface becomes available. After that, new surfaces are only reattached
     * to the running player and playback is not restarted.
     */
    private boolean startPending                    =   true;

    private TextView chatButton                     =   null;
    private ChatView chatView                       =   null;
    private RelativeLayout rootLayout               =   null;
    /**
     * Remembers whether the soft keyboard was last seen open, so the layout listener restores the
     * chat controls once per close rather than on every layout pass. KeyboardHideEvent also resets
     * it.
     */
    private boolean keyboardShown                   =   false;
    private RoomChatHistoryView chatHistoryView     =   null;

    private TextView aliveText                      =   null;
    private TextView renascenceText                 =   null;
    private ImageView logoView                      =   null;

    private LiveModel liveModel                     =   null;
    private MainPageShareRoot shareRoot             =   null;
    private String renascence                       =   null;
    private HQMainControlView mainControlView;
    private RoomSurfaceControlLayout surfaceControlLayout;
    private GoldfingerController goldfingerController;

    private boolean flag                            = false;

    private LinearLayout cardLayout                 = null;

    //直播间人数跟新节流
    private long lastOnlineUpdate                   = 0;
    /**
     * Online counts arriving within this many milliseconds of the last shown one are dropped.
     * After an update at t=1000, a count at t=1400 is ignored and one at t=1600 is shown; a count
     * exactly 500 ms later is also ignored because the test is strictly greater.
     */
    private int onlineThrottleMs                    = 500;

    private Handler handler                         = new Handler();

    private LinearLayout bottomLayout               = null;

    private ImageView exitButton                    = null;

    private SHARE_MEDIA shareMedia                  = SHARE_MEDIA.WEIXIN;

    private String shareType                        = "normal";

    private String shareChannel                     = "weixin";

    //背景图
    private ImageView backgroundImage               = null;

    //视频尺寸
    public int videoWidth;
    /**
     * Both values are filled from the decoder when video event 602 arrives; adjustSurface does
     * nothing while either is still zero.
     */
    public int videoHeight;

    //播放器OpenDetail
    private PlayerOpenInfoModel openInfo            = null;

    /**
     * Holds the delayed finish scheduled by a type 4104 message. It is cancelled when a newer one
     * replaces it and in onDestroy, so the activity is not finished after the fragment is gone.
     */
    private Subscription exitSubscription           = null;

    private YouWinDialog winDialog                  = null;

    @Override
    public void setListener(RoomContract.RoomEventListener listener){
        // Replaces any earlier listener; the fragment never creates one itself.
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy; between the two, the onEventMainThread methods
        // below receive events on the main thread.
        EventBus.getDefault().register(this);

        readArguments();
    }

    private void readArguments(){
        Bundle args = this.getArguments();
        if(args != null){
            this.liveModel = args.getParcelable("LIVE_MODEL");
            this.shareRoot = args.getParcelable("SHARE_MODEL");
            this.renascence = args.getString("RENASCENCE");
        }
        // Without a live model the host activity is finished, and onCreateView then returns no
        // view, so no player, chat or room join is set up.
        if(this.liveModel == null && this.getActivity() != null){
            this.getActivity().finish();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(this.liveModel == null){
            return null;
        }
        View contentView = inflater.inflate(R.layout.fragment_room, container, false);

        bindViews(contentView);
        // Joins the room's message channel by live id; the matching leave is in onDestroy, guarded
        // by the same non-null model.
        RoomMessageHelper.join(this.liveModel.id);
        addLayoutListener();

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this.getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.listener != null){
            this.listener.release();
        }
        // Each teardown step is guarded, so onDestroy also runs when onCreateView returned no view
        // and nothing was bound.
        releasePlayer();
        removeLayoutListener();
        if(this.chatHistoryView != null ){
            this.chatHistoryView.release();
        }

        EventBus.getDefault().unregister(this);

        if(liveModel != null){
            RoomMessageHelper.leave(liveModel.id);
        }

        if(goldfingerController != null){
            goldfingerController.release();
        }

        //退出
        if(exitSubscription != null && !exitSubscription.isUnsubscribed()){exitSubscription.unsubscribe();}

        ShareManager.getInstance().release();
    }


    private void bindViews(View root){
        mainControlView = (HQMainControlView) root.findViewById(R.id.gf_user_controller);

        this.rootLayout = (RelativeLayout) root.findViewById(R.id.rl_root);
        this.surfaceControlLayout = (RoomSurfaceControlLayout) root.findViewById(R.id.texture_container);
        this.textureView = (CustomTextureView) root.findViewById(R.id.textureview);
        // Taps on the video hide the keyboard through onClick. The surface listener drives player
        // creation and start, so it has to be set before the texture becomes available.
        this.textureView.setOnClickListener(this);
        this.textureView.setOpaque(false);
        this.textureView.setSurfaceTextureListener(this);

        this.chatButton = (TextView) root.findViewById(R.id.btn_chat);
        this.chatButton.setOnClickListener(this);

        this.chatHistoryView = (RoomChatHistoryView) root.findViewById(R.id.chat_history);
        this.chatHistoryView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(RoomFragment.this.getActivity());
            }
        });

        this.chatView = (ChatView) root.findViewById(R.id.chat_container);

        this.aliveText = (TextView) root.findViewById(R.id.tv_alive);
        this.renascenceText = (TextView) root.findViewById(R.id.tv_renascence);

        this.logoView = (ImageView) root.findViewById(R.id.iv_logo);
        this.logoView.setOnClickListener(this);

        this.cardLayout = (LinearLayout) root.findViewById(R.id.ll_card);
        // Tapping the revive card opens the share flow and sends a click track.
        this.cardLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                shareRevive();
            }
        });

        this.bottomLayout = (LinearLayout) root.findViewById(R.id.ll_bottom);

        exitButton = (ImageView)root.findViewById(R.id.iv_exit);
        exitButton.setOnClickListener(this);

        this.backgroundImage = (ImageView) root.findViewById(R.id.iv_bg);

        //初始化黄金手指
        initGoldfinger();
    }

    private void initGoldfinger() {
        // The controller is always created, so confirmExit and onDestroy have one to use. It is
        // only initialised while attached to an activity, and it receives the live model, the
        // control view and the texture view.
        goldfingerController = new GoldfingerController();
        if (getActivity() != null) {
            goldfingerController.init(getActivity(), liveModel, mainControlView, textureView);
        }
    }

    /**
     * Creates the player at most once, so both onSurfaceTextureAvailable and startPlayback can
     * call it; after releasePlayer sets the player to null, the next call builds a new one.
     */
    private void initPlayer() {
        if(player == null) {
            SDKToolkit.setApplicationContext(AppContext.getApplication().getApplicationContext());

            this.player = new VideoPlayer(AppContext.getApplication());

            IjkMediaPlayer.psglobal_init("/sdcard/");

            player.setEventListener(this);

            // Clears any previous display, then attaches the current surface, which is still null
            // if no texture has become available yet.
            player.setDisplay((Surface) null);
            player.setDisplay(this.surface);
        }
    }

    /**
     * Makes sure a player exists, shows the background image until video event 6 or 602 hides it,
     * and starts the live model's stream_addr.
     */
    public void startPlayback(){
        initPlayer();

        //显示图片
        this.backgroundImage.setVisibility(View.VISIBLE);
        this.player.setStreamUrl(this.liveModel.stream_addr, false);
        this.player.start();
    }

    /**
     * Wraps each new SurfaceTexture in a Surface and points the player at it. Only the first call
     * starts playback; later calls, after the texture was destroyed and recreated, just reattach
     * the existing player.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if(this.textureView != null){
            this.surface = new Surface(surface);
            initPlayer();
            if(this.player != null){
                this.player.setDisplay(this.surface);
            }

            if(this.startPending){
                startPlayback();
                this.startPending = false;
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Keeps the texture's buffer matched to the view's new size in pixels.
        surface.setDefaultBufferSize(width, height);
    }

    /**
     * Detaches the player before releasing the Surface so it stops drawing into it. Returning true
     * lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(this.player != null){
            this.player.setDisplay((Surface)null);
        }
        if(this.surface != null){
            this.surface.release();
        }
        this.surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Detaches the display, stops and releases the player, then nulls it so initPlayer can build a
     * new one; once the player is null, further calls do nothing.
     */
    public void releasePlayer(){
        if(this.player != null){
            this.player.setDisplay((SurfaceHolder)null);
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.textureview:
                if(this.chatView != null){
                    this.chatView.hideKeyboard();
                }
                break;
            // Opening chat hides the chat button and bottom bar. The layout listener or a
            // KeyboardHideEvent shows them again when the keyboard closes.
            case R.id.btn_chat:
                this.chatButton.setVisibility(View.GONE);
                this.bottomLayout.setVisibility(View.GONE);
                this.chatView.setVisibility(View.VISIBLE);
                this.chatView.showKeyboard();
                break;
            case R.id.iv_exit:
                exitRoom();
                break;
        }
    }

    /**
     * Reacts to two player event codes and ignores all others. Both codes hide the placeholder
     * background; 602 also reads the decoded video size, refits the surface, and reports open
     * timing once a PlayerOpenInfoModel has arrived.
     */
    @Override
    public void onVideoEvent(int i) {
        switch (i){
            case 6:
                //显示图片
                this.backgroundImage.setVisibility(View.GONE);
                break;
            case 602:
                //显示图片
                this.backgroundImage.setVisibility(View.GONE);
                //调整SurfaceView
                videoWidth = player.ijkMediaPlayer.getVideoWidth();
                videoHeight = player.ijkMediaPlayer.getVideoHeight();
                adjustSurface();
                //上传数据
                if(this.openInfo != null){
                    openInfo.setServer(player.getCurIPString());
                    openInfo.setDetail_time(player.getPlayerOpenDetail());

                    // Falls back to "0" as the live id when no model is held.
                    String live_id = this.liveModel == null?"0":this.liveModel.id;
                    if(this.listener != null) {
                        this.listener.reportPlayerOpenInfo(this.openInfo, 0, live_id);
                    }
                }
                break;
        }
    }

    /**
     * Keeps the latest open-info model from EventBus; on the next 602 event it is filled with
     * server and timing data and reported.
     */
    public void onEventMainThread(PlayerOpenInfoModel model){
        this.openInfo = model;
    }

    /**
     * Sizes the video container to the full screen width and to the larger of two heights: the
     * content view height, or the screen height minus the status bar. For a 1920-pixel screen, a
     * 72-pixel status bar and an 1800-pixel content view, the height becomes max(1800, 1848) =
     * 1848. It needs a player and a nonzero video size, otherwise nothing changes.
     */
    private void adjustSurface(){
        final FragmentActivity activity = this.getActivity();
        if(this.surfaceControlLayout != null
                && this.player != null
                && videoWidth != 0
                && videoHeight != 0){
            if((this.surfaceControlLayout.getLayoutParams() != null) && (activity != null)){
                int width = AppContext.getScreenInfo().getWidth();
                int height = Math.max(activity != null ? activity.findViewById(android.R.id.content).getHeight() : 0,
                        AppContext.getScreenInfo().getHeight() - DisplayUtil.getStatusBarHeight(AppContext.getContext()) );

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceControlLayout.getLayoutParams();
                params.width = width;
                params.height = height;
                params.gravity = Gravity.NO_GRAVITY;

                surfaceControlLayout.setVideoLayout(0,width,height,videoWidth,videoHeight);
            }
        }
    }


    /**
     * Added once views are bound and removed in onDestroy; both methods do nothing when no root
     * layout was bound.
     */
    private void addLayoutListener(){
        if(this.rootLayout != null){
            this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
    }


    private void removeLayoutListener(){
        if(this.rootLayout != null){
            this.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
        }
    }

    /**
     * Infers the soft keyboard from how far the visible window frame stops short of the root
     * view's bottom. With a 1920-pixel root and a visible bottom at 1100, the gap is 820 > 250, so
     * the keyboard counts as shown. When the gap later falls to 250 or less, the chat button and
     * bottom bar return and the chat view closes.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootLayout.getRootView().getHeight();

            int keyboardHeight = screenHeight - r.bottom;


            if (keyboardHeight > 250) {
                //键盘显示

                keyboardShown = true;
            } else {
                //键盘隐藏
                if (keyboardShown) {
                    chatButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    chatView.hideKeyboard();
                    chatView.setVisibility(View.GONE);

                    keyboardShown = false;
                }
            }
        }
    };

    @Override
    public void showRevive(ReviveModel model) {
        if(model != null){
            renascenceText.setText(model.available);
        }
    }

    private void shareRevive(){
        // The static share source is set before the share activity starts; the track event records
        // that the click came from the room.
        ShareConfig.source = "live_revivi";
        Intent intent = new Intent(this.getContext(), ShareNormalReactActivity.class);
        this.startActivity(intent);

        //数据跟踪
        TrackCrRevivedClick model = new TrackCrRevivedClick();
        model.enter = "room";
        Trackers.sendTrackData(model);
    }



    /**
     * Dispatches room messages by type. Type 1 is re-posted as a PublicMessageEvent, 4 updates the
     * throttled online count, 4100 may open the reward share screen, 4103 hands the game id to the
     * listener, and 4104 schedules leaving the room. Unknown types and a null message are ignored.
     */
    public void onEventMainThread(final PublicMessage model){
        if(model != null){

            switch (model.type){
                case 1:
                    EventBus.getDefault().post(new PublicMessageEvent(model));
                    break;
                case 4:
                    // The first count passes because lastOnlineUpdate starts at 0; each later
                    // count needs more than onlineThrottleMs since the last shown one.
                    if(lastOnlineUpdate == 0 || (System.currentTimeMillis() - lastOnlineUpdate) > onlineThrottleMs ) {
                        aliveText.setText(String.valueOf(model.num).concat("在线"));
                        // A count of zero or less keeps the text but makes the view INVISIBLE, so
                        // it still takes up layout space.
                        if(model.num<=0){
                            aliveText.setVisibility(View.INVISIBLE);
                        }else{
                            int visible = aliveText.getVisibility();
                            if(visible != View.VISIBLE) {
                                aliveText.setVisibility(View.VISIBLE);
                            }
                        }
                        lastOnlineUpdate = System.currentTimeMillis();
                    }
                    break;
                case 4100:
                        //领取奖励
                        float bonus = 0f;
                        String bonus_str = model.bonus;
                        try{
                            // A null or non-numeric bonus throws, is caught, and leaves bonus at
                            // 0, so no reward screen opens. "12.5" is passed on as "12.5", while
                            // "5" becomes "5.0" because the float is formatted again.
                            bonus = Float.parseFloat(bonus_str);
                        }catch (Exception exception){
                            exception.printStackTrace();
                        }

                        // Opens the reward screen only while attached to an activity, with no win
                        // dialog showing and a positive bonus; the bonus goes in a Bundle under
                        // LAUNCHOPTIONS.
                        if(getActivity() != null && getContext() != null
                                && (winDialog == null || !winDialog.isShowing())
                                && bonus > 0f) {
                            Intent intent = new Intent(this.getContext(), SharePassReactActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bonus", String.valueOf(bonus));
                            intent.putExtra("LAUNCHOPTIONS",b);
                            startActivity(intent);
                        }
                    break;
                case 4103:

                    String content = model.game_id;
                    if(listener != null){listener.onGameIdReceived(content);}

                    break;
                case 4104:
                    // Cancels any earlier scheduled exit, so repeated end messages leave only one
                    // timer.
                    if(exitSubscription != null && !exitSubscription.isUnsubscribed()){
                        exitSubscription.unsubscribe();
                        exitSubscription = null;
                    }

                    // Finishes the activity after a random whole-second delay from 0 to 9; for
                    // example, Math.random() of 0.73 gives 7 seconds. The toast below shows
                    // immediately, before the delay ends.
                    exitSubscription = RxExecutors.Io.delay(new Action0() {
                        @Override
                        public void call() {
                            if(RoomFragment.this.getActivity() != null) {
                                RoomFragment.this.getActivity().finish();
                            }
                        }

                    },(int)(Math.random() * 10), TimeUnit.SECONDS);

                    ToastHelper.showText("直播已结束,下次更精彩");
                    break;
            }
        }
    }


    /**
     * 软键盘隐藏
     */
    public void onEventMainThread(KeyboardHideEvent event){
        // Performs the same restore as the layout listener's hide branch, for keyboard closes that
        // are reported by event rather than detected from layout.
        this.chatButton.setVisibility(View.VISIBLE);
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.chatView.hideKeyboard();
        this.chatView.setVisibility(View.GONE);

        this.keyboardShown = false;
    }

    private String goldfingerTag = null;
    /**
     * Stores the event text and shows it in the revive text view; a null event is ignored.
     */
    public void onEventMainThread(PermissionEvent event) {
        if(event != null){
            this.goldfingerTag = event.text;
            renascenceText.setText(event.text);
        }
    }

    /**
     * Finishes right away unless confirmExit showed its dialog, in which case the dialog's buttons
     * decide.
     */
    public void exitRoom(){
        if(!confirmExit()){
            this.getActivity().finish();
        }
    }

    /**
     * Returns true and shows a leave-or-continue dialog when the controller's permission model has
     * perm_new equal to "1"; TextUtils.equals keeps a null perm_new from throwing. The left button
     * finishes the activity and the right one only dismisses. Otherwise it returns false, and
     * callers finish or go back themselves.
     */
    public boolean confirmExit(){
        HqPermissionModel model = goldfingerController.getPermissionModel();
        if(model != null && TextUtils.equals(model.perm_new,"1")) {
            final CommonButtonDialog dialog = new CommonButtonDialog(getContext());
            dialog.setTitle("退出答题");
            dialog.setContent("答题中退出会错过下一题哦，还是先完成答题吧！");
            dialog.setLeftButtonText("退出");
            dialog.setRightButtonTitle("继续答题");
            dialog.setLeftButtonVisible(true);
            dialog.setOnDoubleBtnClickListener(new CommonButtonDialog.DoubleButtonListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                @Override
                public void onRightClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }
}
