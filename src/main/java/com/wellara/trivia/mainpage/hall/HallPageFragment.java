/*
 * Hall screen: shows cash and coin totals, a RecyclerView of hall cards, and reacts to EventBus
 * messages about share results, live-room pushes and invite codes. It is the View2 of the
 * presenter that registers it, asking for data in lifecycle callbacks and receiving results
 * through its show* methods. While resumed, it polls hall cards every REQUEST_FREQUENCY seconds,
 * offset from the last refresh, and stops polling on pause. The first card list whose live entry
 * has status "start" opens the room screen once, and that live card is kept so push messages and
 * invite binding can update it in place.
 */
package com.wellara.trivia.mainpage.hall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.trivia.R;
import com.wellara.trivia.connection.room.RoomConnection;
import com.wellara.trivia.game.bridge.GameBridge;
import com.wellara.trivia.mainpage.MainPageContract;
import com.wellara.trivia.mainpage.SettingDialog;
import com.wellara.trivia.mainpage.event.InviteCodeEvent;
import com.wellara.trivia.mainpage.event.InviteSuccessEvent;
import com.wellara.trivia.mainpage.state.PageState;
import com.wellara.trivia.mainpage.hall.adapter.HallCardAdapter;
import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.mainpage.hall.model.HallCardItem;
import com.wellara.trivia.mainpage.hall.model.ShareBonusModel;
import com.wellara.trivia.mainpage.model.IncomeEntity;
import com.wellara.trivia.mainpage.model.InviteBindModel;
import com.wellara.trivia.mainpage.model.InviteStatusModel;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.message.publicChat.PublicMessage;
import com.wellara.trivia.pay.ChargeActivity;
import com.wellara.trivia.room.RoomActivity;
import com.wellara.trivia.share.payload.ShareChannel;
import com.wellara.trivia.share.payload.ShareTarget;
import com.wellara.trivia.share.payload.ShareTextTarget;
import com.wellara.trivia.share_bonus.GrossEarningsActivity;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrShareResult;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.ImageLoadUtils;
import com.wellara.trivia.util.SyncTimes;
import com.wellara.trivia.util.TypefaceCache;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.wellara.trivia.util.toast.ToastBuilder;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;
import com.quavatro.ingkee.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.android.ViewClickUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class HallPageFragment extends Fragment implements View.OnClickListener, MainPageContract.View2 {
    private LinearLayout         pickUpLayout;
    private TextView         cashText;
    private TextView         coinText;
    private RecyclerView     recyclerView;
    private SimpleDraweeView avatar;
    private LinearLayout     cheeseCoinLayout;


    private ShareBonusModel shareBonus;
    private BalanceModel    balance;
    private MainPageContract.Presenter presenter       = null;
    private List<HallCardItem>         cards           = new ArrayList<>();
    /**
     * True until the first automatic entry into a started live room; stops the room from being
     * opened again on every refresh.
     */
    private boolean                    autoStart       = true;
    private SafeLinearLayoutManager    layoutManager;
    private HallCardAdapter            adapter;
    /**
     * Periodic hall-card poll, started in onResume and cancelled in onPause and before each
     * restart.
     */
    private Subscription               refreshSubscription = null;

    /**
     * Wall-clock millis of the last hall-card request from the poll or a 4104 push; the initial 0
     * makes the first resume poll without delay.
     */
    private long lastRefreshTime = 0;

    /**
     * Deep link waiting to be routed; being static it can be set before this fragment resumes, and
     * onResume routes it and then clears it.
     */
    public static String pendingPath = null;

    @Override
    public void setPresenter(MainPageContract.Presenter presenter) {
        bindPresenter((MainPageContract.Presenter) presenter);
    }

    public void bindPresenter(MainPageContract.Presenter presenter) {
        this.presenter = presenter;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hall, container, false);

        // Registered here and unregistered in onDestroy, so events are still received while the
        // fragment is paused or stopped.
        EventBus.getDefault().register(this);

        initViews(view);
        // presenter is non-null only if a MainPagePresenter was built with this fragment before
        // the view was created; otherwise the invite code is not loaded.
        if (presenter != null) {
            presenter.loadData();

        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels any earlier poll so that resuming again never leaves two timers running.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        // Redraws the existing cards on return without waiting for new data.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        }

        if (presenter != null) {
            presenter.onRefresh(UserManager.getInstance().getUid());
        }

        // Example: with REQUEST_FREQUENCY 30 and the last poll 12 s ago, interval is 12 and the
        // first poll waits 18 s; a last poll 45 s ago gives no delay. The integer division
        // truncates, so 12.9 s counts as 12.
        int timestamp = REQUEST_FREQUENCY;
        int delay = 0;

        long currentTime = System.currentTimeMillis();
        long interval = (currentTime - lastRefreshTime) / 1000;
        // 距上次刷新不足一个周期时，延迟到周期结束再刷新
        if (interval < timestamp) {
            delay = (int) (timestamp - interval);
        }


        // With no cards yet, the wait is skipped so the list fills at once.
        if (adapter != null && adapter.getItemCount() == 0) {
            delay = 0;
        }

        // First run after delay seconds, then every REQUEST_FREQUENCY seconds; each run stamps
        // lastRefreshTime before asking for cards.
        refreshSubscription = RxExecutors.Io.schedulePeriodically(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    lastRefreshTime = System.currentTimeMillis();
                    presenter.onSelectTab(UserManager.getInstance().getUid());
                }
            }
        }, delay, timestamp, TimeUnit.SECONDS);

        // Invite status is requested on every resume; the popup itself is limited by the
        // presenter's per-user flags.
        if (presenter != null) {
            presenter.onCopyInviteCode();
        }

        // A pending deep link is routed at most once and then cleared, whether or not it was set.
        if (!TextUtils.isEmpty(pendingPath)) {
            DeepLinkRouter.getInstance().route(getActivity(), pendingPath);
        }
        pendingPath = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both subscriptions stop while paused; onResume restarts only the poll.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Cancels every outstanding presenter request so none reports back after destruction.
        if (presenter != null) {
            presenter.call();
        }
    }

    /**
     * Binds the views and the adapter; until this has run, showHallCards finds recyclerView and
     * adapter null and returns early.
     */
    private void initViews(View view) {
        Typeface typeface = TypefaceCache.getInstance().getDinBoldTypeface(getContext().getAssets());

        avatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        pickUpLayout = (LinearLayout) view.findViewById(R.id.pick_up_layout);
        cheeseCoinLayout = (LinearLayout) view.findViewById(R.id.cheese_coin);

        avatar.setOnClickListener(this);
        pickUpLayout.setOnClickListener(this);
        cheeseCoinLayout.setOnClickListener(this);


        cashText = (TextView) view.findViewById(R.id.tv_cash);

        coinText = (TextView) view.findViewById(R.id.tv_coin);

        cashText.setTypeface(typeface);

        coinText.setTypeface(typeface);


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        adapter = new HallCardAdapter(getActivity());

        layoutManager = new SafeLinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Change animations are turned off so the frequent notifyDataSetChanged and
        // notifyItemChanged calls redraw items in place without animating.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.addItemDecoration(new HallDecoration(getContext()));

        refreshAvatar();

        // Resets the shared PageState flag to false; -1 leaves every revive count untouched.
        setReviveCards(false, -1);


    }

    /**
     * Loads the current user's portrait at 30 by 30 dp, with default_avatar as the fallback;
     * showHallCards calls it again on each card delivery, so a changed portrait appears.
     */
    private void refreshAvatar() {

        UserModel userModel = UserManager.getInstance().getCurrentUser();
        if (userModel != null && avatar != null) {

            ImageLoadUtils.loadImageInDp(userModel.portrait, avatar, R.drawable.default_avatar, 30, 30);
        }
    }


    /**
     * Spacing: the first item gets twice the spacing above and once below, the last item once
     * above and twice below, and all others once on each side. With 5 dp, the first card sits 10
     * dp from the top. A single item is treated as the first.
     */
    private class HallDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        HallDecoration(Context context) {
            spacing = DisplayUtil.dp2px(context, 5.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (adapter != null) {
                // A position outside the adapter range, such as -1 for a view not yet bound, fails
                // the check and leaves the offsets as they are.
                int position = parent.getChildAdapterPosition(view);

                if (position >= 0 && position < adapter.getItemCount()) {
                    if (position == 0) {
                        outRect.bottom = spacing;
                        outRect.top = spacing * 2;

                    } else if (position == adapter.getItemCount() - 1) {
                        outRect.bottom = spacing * 2;
                        outRect.top = spacing;
                    } else {
                        outRect.bottom = spacing;
                        outRect.top = spacing;
                    }
                }
            }
        }


    }

    private Subscription timerSubscription;

    /**
     * ViewClickUtils.isValidClick gates every click. The income screen receives an IncomeEntity
     * built from the cached balance and share bonus; fields stay at their defaults when either has
     * not loaded yet.
     */
    @Override
    public void onClick(View v) {

        if (ViewClickUtils.isValidClick(v)) {
            switch (v.getId()) {
                case R.id.pick_up_layout:
                    Intent intent = new Intent(getActivity(), GrossEarningsActivity.class);
                    IncomeEntity amount = new IncomeEntity();
                    if (balance != null) {
                        amount.total = balance.amount;
                        amount.remain = balance.balance;
                        amount.by_self = balance.by_self;

                        amount.by_mj = balance.mjreward;
                        amount.by_ddz = balance.ddzreward;
                    }

                    if (shareBonus != null) {
                        amount.share = shareBonus.total;
                        amount.more = shareBonus.more;
                    }
                    intent.putExtra("income", amount);
                    startActivity(intent);

                    break;

                case R.id.iv_avatar:
                    SettingDialog dialog = new SettingDialog(getActivity());
                    dialog.setOwnerActivity(getActivity());
                    dialog.show();

                    break;


                case R.id.cheese_coin:

                    startActivity(new Intent(getContext(), ChargeActivity.class));
                    break;
            }
        }

    }


    /**
     * Null or empty lists are ignored, so an empty result keeps the current cards. The first list
     * is applied at once, and a posted runnable notifies the adapter again and routes a fixed deep
     * link. Later lists are applied only while the list is idle; a list that arrives during
     * scrolling is dropped until the next delivery.
     */
    @Override
    public void showHallCards(List<HallCardItem> list) {
        if (recyclerView == null || adapter == null) {

            return;
        }
        if (CollectionUtils.isEmpty(list)) {
            return;

        }

        refreshAvatar();

        if (adapter.getItemCount() <= 0) {// 首次加入不需要判断recyclerView的状态

            updateCards(list);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();

                    DeepLinkRouter.getInstance().route(HallPageFragment.this.getActivity(), "trivia://?pname=bridaro");
                }
            });
        } else if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {


            updateCards(list);

        }
    }

    /**
     * Copies the list into the fragment-owned cards list, hands that to the adapter, then looks up
     * the live item. For that item a room connection is created on every update, while the room
     * screen opens only the first time its status is "start".
     */
    private void updateCards(List<HallCardItem> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        cards.clear();

        cards.addAll(list);
        adapter.setItems(cards);

        adapter.notifyDataSetChanged();

        // Replaced on every update; it becomes null when no live item is found.
        selectedCard = adapter.findLiveItem();
        if (selectedCard != null && selectedCard.play_info != null) {
            RoomConnection.create(selectedCard.play_info.id, "", selectedCard.play_info.slot);

            if (autoStart && "start".equals(selectedCard.play_info.status)) {
                // 首次拿到正在直播的场次时自动进入直播间，只进一次
                autoStart = false;
                Intent intent = new Intent(getActivity(), RoomActivity.class);
                intent.putExtra("LIVE_MODEL", selectedCard.play_info);
                // The revive count is passed as a string extra.
                intent.putExtra("RENASCENCE", String.valueOf(selectedCard.revive_cards));
                intent.putExtra("ISAUTOENTER", true);
                startActivity(intent);
            }
        }


    }


    private HallCardItem selectedCard;

    /**
     * Stores showTip in the shared PageState and, unless revive_cards is -1, writes the count into
     * the selected card; the live row is then redrawn.
     */
    public void setReviveCards(boolean showTip, int revive_cards) {

        PageState.getInstance().setFlag(showTip);
        if (revive_cards != -1 && selectedCard != null) {
            selectedCard.revive_cards = revive_cards;
        }
        notifyCurrentItemChanged();
    }

    /**
     * Only an index within the adapter's range is notified.
     */
    private void notifyCurrentItemChanged() {
        if (adapter != null) {
            int index = adapter.findLiveIndex();
            if (index >= 0 && index < adapter.getItemCount()) {
                adapter.notifyItemChanged(index);
            }

        }
    }

    /**
     * A null model, or one whose isSuccess is false, changes nothing.
     */
    @Override
    public void showInviteStatus(InviteStatusModel model) {

        if (model != null && model.isSuccess()) {
            // 通过is_binded来设置按钮状态
            if (model.is_binded == 1) {
                setReviveCards(false, -1);
            } else {
                setReviveCards(true, -1);
            }


            // 有弹框内容时交给presenter决定是否展示
            if (model.pop_info != null || model.sub_pop != null) {
                // The presenter picks the popup variant and decides whether it was already shown.
                presenter.showInviteStatus(getContext(), model);
            }
        }

    }

    /**
     * The value, including null, is handed to GameBridge and cached for the income screen opened
     * in onClick.
     */
    @Override
    public void showShareBonus(ShareBonusModel shareBonus) {
        GameBridge.setShareBonusModel(shareBonus);
        this.shareBonus = shareBonus;
        if (this.shareBonus != null) {
            formatMoney(this.shareBonus.total);
        }
    }

    /**
     * Cash text shows balance and coin text shows zscoin, both formatted by formatMoney; a null or
     * empty result shows "0". A null model leaves both texts as they were.
     */
    @Override
    public void showBalance(BalanceModel balance) {
        GameBridge.setBalanceModel(balance);

        this.balance = balance;
        if (this.balance != null) {


            String cash = formatMoney(this.balance.balance);
            String score = formatMoney(this.balance.zscoin);


            if (TextUtils.isEmpty(cash)) {
                cashText.setText("0");
            } else {
                cashText.setText(cash);
            }

            if (TextUtils.isEmpty(score)) {
                coinText.setText("0");
            } else {
                coinText.setText(score);
            }
        }
    }


    /**
     * Formats to one decimal place rounding toward negative infinity and drops a trailing ".0";
     * amounts of 10000 or more are divided by 10000 first. Examples: 12.38 gives "12.3", 5.0 gives
     * "5", 25600 gives "2.5". If formatting throws, null is returned.
     */
    private String formatMoney(double amount) {
        String ret = null;

        boolean hasMore = false;
        double money = amount;

        if (amount >= 10000) {
            money = amount / 10000.0f;
            hasMore = true;

        }


        try {
            DecimalFormat df = new DecimalFormat("0.0");
            df.setRoundingMode(RoundingMode.FLOOR);
            ret = df.format(money);

            if (ret != null && ret.endsWith(".0")) {
                ret = ret.replace(".0", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasMore && ret != null) {
            ret = ret.concat("");
        }
        return ret;
    }

    /**
     * Poll period, used both as the schedule period and in the delay calculation in onResume.
     */
    private final static int REQUEST_FREQUENCY = 30; // s

    /**
     * 分享成功的回调
     */
    public void onEventMainThread(ShareChannel result) {

        ToastBuilder.make(getContext(), "", 0).show();
        // Tracks a share result with status "0"; WEIXIN and WEIXIN_CIRCLE set the platform label,
        // and any other medium leaves it unset. The timestamp is SyncTimes.lastUpdateTime as a
        // string.
        TrackCrShareResult t = new TrackCrShareResult();
        t.obj_id = "web";


        if (result.media == SHARE_MEDIA.WEIXIN) {
            t.platform = "weixin";
        } else if (result.media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            t.platform = "weixin_zone";
        }

        t.timestamp = "" + SyncTimes.lastUpdateTime;

        t.status = "0";
        Trackers.sendTrackData(t);
    }

    /**
     * 分享失败的回调
     */
    public void onEventMainThread(ShareTextTarget result) {

        ToastBuilder.make(getContext(), "", 0).show();
        // Same tracking event as for success, but with the share text as errmsg and no status.
        TrackCrShareResult t = new TrackCrShareResult();
        t.obj_id = "web";
        t.errmsg = result.text;

        if (result.media == SHARE_MEDIA.WEIXIN) {
            t.platform = "weixin";
        } else if (result.media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            t.platform = "weixin_zone";
        }
        t.timestamp = "" + SyncTimes.lastUpdateTime;

        Trackers.sendTrackData(t);
    }

    /**
     * 分享取消的回调
     */
    public void onEventMainThread(ShareTarget result) {
        ToastBuilder.make(getContext(), "", 0).show();
        // The errmsg "cancel" separates this event from failures in tracking.
        TrackCrShareResult t = new TrackCrShareResult();
        t.obj_id = "web";
        t.errmsg = "cancel";

        if (result.media == SHARE_MEDIA.WEIXIN) {
            t.platform = "weixin";
        } else if (result.media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            t.platform = "weixin_zone";
        }
        t.timestamp = "" + SyncTimes.lastUpdateTime;

        Trackers.sendTrackData(t);
    }


    /**
     * Type 4102 copies the message's status and description into the selected live card and
     * redraws that row; 4104 requests hall cards at once and stamps lastRefreshTime, so the next
     * poll offset counts from here. Other types are ignored.
     */
    public void onEventMainThread(PublicMessage publicMessage) {
        if (publicMessage == null) {
            return;
        }

        switch (publicMessage.type) {
            case 4102:

                if (selectedCard != null) {
                    LiveModel live = selectedCard.play_info;
                    if (live != null) {
                        live.status = publicMessage.st;
                        live.status_desc = publicMessage.c_u;
                        notifyCurrentItemChanged();
                    }
                }
                if (presenter != null) {
                }

                break;
            case 4104:
                if (presenter != null) {
                    lastRefreshTime = System.currentTimeMillis();
                    presenter.onSelectTab(UserManager.getInstance().getUid());
                }
                break;
        }
    }


    /**
     * Null events and empty codes are ignored; otherwise the presenter binds the code and answers
     * through showInviteBind.
     */
    public void onEventMainThread(InviteCodeEvent event) {

        if (event != null && !TextUtils.isEmpty(event.code)) {

            presenter.bindInviteCode(event.code);
        }
    }

    /**
     * When isSuccess is false, the model's error_msg is shown. On success, bind_success 0 shows
     * the server text, while 1 posts InviteSuccessEvent, writes the returned revivals into the
     * selected card and clears the tip flag. Other bind_success values do nothing.
     */
    @Override
    public void showInviteBind(InviteBindModel bind) {
        if (!bind.isSuccess()) {
            ToastHelper.showText(bind.error_msg);
        } else {
            // bind_success 为 1 才是绑定成功，此时更新复活卡数量
            if (bind.bind_success == 0) {
                ToastHelper.showText(bind.text);

            } else if (bind.bind_success == 1) {

                EventBus.getDefault().post(new InviteSuccessEvent());
                setReviveCards(false, bind.revivals);

                LogUtils.log(true, "绑定成功,刷新首页", new Object[0]);
                ToastHelper.showText("获得一张复活卡");
                LogUtils.log(true, "", bind.revivals);

            }

        }
    }


}
