/*
 * Drives the trivia home screen: it shows the upcoming or running round, a banner, the user's
 * earnings and revive cards, and routes taps to earnings, sharing, invite-code, web and room
 * screens. A presenter feeds data back through the view callbacks such as showMainPage,
 * onPlayerAddressLoaded, onInviteStatus and onInviteBind, while onResume polls loadMainPage
 * through RxExecutors.Io and EventBus delivers round-status messages and share results. The cached
 * model is the shared state: each refresh replaces it, status messages patch its play_info status,
 * and the player-address callback writes the stream address into it. The room opens automatically
 * at most once per fragment instance, guarded by autoEnterPending, or by tapping the going button
 * while the status is "start".
 */
package com.wellara.trivia.mainpage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.trivia.R;
import com.wellara.trivia.connection.channel.ConnectionTracker;
import com.wellara.trivia.mainpage.model.InviteBindModel;
import com.wellara.trivia.mainpage.model.InviteStatusModel;
import com.wellara.trivia.mainpage.model.MainPageBanner;
import com.wellara.trivia.mainpage.model.MainPageModel;
import com.wellara.trivia.mainpage.model.MainPageShareRoot;
import com.wellara.trivia.message.publicChat.PublicMessage;
import com.wellara.trivia.react.activity.ShareNormalReactActivity;
import com.wellara.trivia.room.RoomActivity;
import com.wellara.trivia.room.dialog.CommonButtonDialog;
import com.wellara.trivia.room.model.PlayerAddressModel;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.share_bonus.GrossEarningsActivity;
import com.wellara.trivia.share_bonus.ShareBonusHelper;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrClickEnter;
import com.wellara.trivia.track.codegen.TrackCrShareResult;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.FontManager;
import com.wellara.trivia.util.ImageLoader;
import com.wellara.trivia.util.ImageLoader2;
import com.wellara.trivia.util.ImageUrlHelper;
import com.wellara.trivia.util.TimeUtil;
import com.wellara.trivia.util.toast.ToastMaker;
import com.wellara.trivia.util.toast.ToastUtil;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;
import com.quavatro.ingkee.base.utils.android.ClickUtil;
import com.quavatro.ingkee.base.utils.log.Logger;
import com.quavatro.ingkee.base.utils.preference.PreferenceHelper;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Subscription;

/**
 * Acts as the view half of MainPageContract, so the presenter must be set through setPresenter
 * before onCreateView runs or none of the initial loads are started.
 */
public class MainPageFragment extends Fragment implements View.OnClickListener, MainPageContract.MainPageView {

    /**
     * Stays null until setPresenter is called; most call sites null-check it, but the invite-code
     * submit and onInviteStatus paths call it directly.
     */
    private MainPageContract.MainPagePresenter presenter = null;

    private SimpleDraweeView avatarView = null;
    private RelativeLayout waitLayout = null;
    private LinearLayout goingLayout = null;
    private TextView titleView = null;
    private TextView timeDescView = null;
    private TextView timeView = null;
    private TextView moneyDescView = null;
    private TextView moneyView = null;
    private TextView goingTextView = null;
    private Button goingButton = null;

    private LinearLayout moreLayout;
    private RelativeLayout relTip;
    private SimpleDraweeView iconView;
    private SimpleDraweeView bannerView;
    private LinearLayout pickUpLayout;
    private LinearLayout reviveLayout;
    private RelativeLayout shareBonusLayout;
    private ImageView introduceView;

    private TextView pickUpTv;
    private TextView allBonusTv;
    private TextView shareBonusTv;
    private TextView moreTv;
    private TextView reviveTv;
    private Button shareButton;
    private Button codeButton;

    /**
     * Banner currently on screen, kept so a tap on the banner view knows which link to open;
     * cleared when the icon is shown instead.
     */
    private MainPageBanner banner;
    /**
     * Last model accepted by showMainPage; later mutated in place by round-status messages and by
     * onPlayerAddressLoaded, so the room intents read those patched values.
     */
    private MainPageModel model = null;
    private MainPageShareRoot shareRoot;
    int retryCount = 0;

    /**
     * Starts true and is only ever set to false, which limits automatic room entry to one posted
     * attempt for the fragment's lifetime.
     */
    private boolean autoEnterPending = true;
    /**
     * Carries the delayed auto-enter runnables; onStop clears it, which drops a pending entry for
     * good because the flag is already false by then.
     */
    private Handler handler = new Handler();

    /**
     * Handle of the periodic refresh, kept so onResume and onPause can cancel it and at most one
     * poll runs at a time.
     */
    private Subscription subscription = null;

    private boolean permissionRequested = false;

    @Override
    public void setPresenter(MainPageContract.MainPagePresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_mainpage_new, container, false);

        // Registered here and unregistered in onDestroy, so status and share events keep arriving
        // while the fragment is stopped, as long as it is not destroyed.
        EventBus.getDefault().register(this);

        // Views must be bound before the presenter starts, because its callbacks write straight
        // into these fields.
        this.initViews(view);
        if (this.presenter != null) {
            this.presenter.start();
            this.presenter.loadShareRoot();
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
        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (this.presenter != null) {
            // Invite status is re-queried on every resume, so a binding made on another screen
            // updates the code button when the user returns.
            this.presenter.loadInviteStatus();
        }

        // refresh the main page every 30 seconds while visible
        subscription = RxExecutors.Io.schedulePeriodically(new Runnable() {
            @Override
            public void run() {
                if (MainPageFragment.this.presenter != null) {
                    MainPageFragment.this.presenter.loadMainPage(UserManager.getInstance().getUid());
                }
            }
        }, 0, 30, TimeUnit.SECONDS);

        // Shows a hint icon next to the time label only when notifications look disabled; tapping
        // the waiting area then opens settings.
        if(isNotificationEnabled(getContext())) {
            timeDescView.setCompoundDrawables(null,null,null,null);
        } else {
            Drawable drawable_dis = getResources().getDrawable(R.drawable.hq_home_time);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its intrinsic minimum first.
            drawable_dis.setBounds(0, 0, drawable_dis.getMinimumWidth(), drawable_dis.getMinimumHeight());
            timeDescView.setCompoundDrawables(null, null, drawable_dis, null);
        }

        permissionRequested = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (subscription != null) {
            subscription.unsubscribe();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending runnable, including a posted auto-enter, so a room is
        // not started after the page leaves the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.presenter != null) {
            this.presenter.destroy();
        }
        // Frees the shared ShareManager singleton together with this fragment, so any share flow
        // still running from it ends here.
        com.wellara.trivia.ShareManager.getInstance().release();
    }

    /**
     * Looks up every view once and wires clicks; the custom typeface is applied only to the
     * numeric counters.
     */
    private void initViews(View view) {
        Typeface typeface = FontManager.getInstance().getTypeface(getContext().getAssets());

        this.avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        this.waitLayout = (RelativeLayout) view.findViewById(R.id.rl_wait);
        this.goingLayout = (LinearLayout) view.findViewById(R.id.ll_going);
        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.timeDescView = (TextView) view.findViewById(R.id.tv_time_desc);
        this.timeView = (TextView) view.findViewById(R.id.tv_time);
        this.moneyDescView = (TextView) view.findViewById(R.id.tv_money_desc);
        this.moneyView = (TextView) view.findViewById(R.id.tv_money);
        moneyView.setOnClickListener(this);
        this.waitLayout.setOnClickListener(this);
        this.goingTextView = (TextView) view.findViewById(R.id.tv_going);
        this.goingButton = (Button) view.findViewById(R.id.btn_going);
        this.codeButton = (Button) view.findViewById(R.id.btn_code);
        codeButton.setOnClickListener(this);
        this.goingButton.setOnClickListener(this);

        pickUpTv = (TextView) view.findViewById(R.id.pick_up_tv);
        pickUpTv.setTypeface(typeface);
        allBonusTv = (TextView) view.findViewById(R.id.all_bonus);
        allBonusTv.setTypeface(typeface);
        shareBonusTv = (TextView) view.findViewById(R.id.share_bonus_tv);
        shareBonusTv.setTypeface(typeface);
        moreTv = (TextView) view.findViewById(R.id.more_tv);
        moreTv.setTypeface(typeface);
        reviveTv = (TextView) view.findViewById(R.id.tv_revive);
        reviveTv.setTypeface(typeface);

        shareButton = (Button) view.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        moreLayout = (LinearLayout) view.findViewById(R.id.more_layout);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingDialog settingDialog = new SettingDialog(getActivity());
                settingDialog.setOwnerActivity(getActivity());
                settingDialog.show();
            }
        });

        this.relTip = (RelativeLayout) view.findViewById(R.id.rel_tip);
        this.iconView = (SimpleDraweeView) view.findViewById(R.id.iv_icon);
        this.bannerView = (SimpleDraweeView) view.findViewById(R.id.iv_banner);
        bannerView.setOnClickListener(this);
        // Keeps the banner at a 375:150 ratio of screen width; with integer math a 1080 px wide
        // screen gives 1080 * 150 / 375 = 432 px.
        bannerView.getLayoutParams().height = DimenUtil.getScreenWidth(getActivity()) * 150 / 375;

        introduceView = (ImageView) view.findViewById(R.id.iv_introduce);
        introduceView.setOnClickListener(this);

        pickUpLayout = (LinearLayout) view.findViewById(R.id.pick_up_layout);
        pickUpLayout.setOnClickListener(this);
        reviveLayout = (LinearLayout) view.findViewById(R.id.revive_layout);
        reviveLayout.setOnClickListener(this);
        shareBonusLayout = (RelativeLayout) view.findViewById(R.id.share_bonus_layout);
        shareBonusLayout.setOnClickListener(this);
    }

    /**
     * With use true the banner replaces the icon and the tip row is anchored below it; otherwise
     * the icon returns and the tip row is anchored below the icon.
     */
    private void showBanner(boolean use, MainPageBanner banner) {
        if(use) {
            bannerView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)relTip.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.iv_banner);
            this.banner = banner;
            // An empty image falls back to a bundled resource URI and returns early, so
            // bringToFront on the tip row is skipped in that case.
            if(TextUtils.isEmpty(banner.image)) {
                bannerView.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837876"));
                return;
            } else {
                String headUrl = ImageUrlHelper.getImageUrl(banner.image);
                ImageLoader.loadImage(bannerView, headUrl, ImageRequest.CacheChoice.DEFAULT);
            }
        } else {
            bannerView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)relTip.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.iv_icon);
            this.banner = null;
        }
        relTip.bringToFront();
    }

    @Override
    public void onClick(View v) {
        // ClickUtil.isValidClick filters taps before any branch runs, so rapid repeats do not open
        // the same screen twice.
        if(!ClickUtil.isValidClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.share_bonus_layout:
                ShareBonusHelper.show(v);
                break;
            case R.id.pick_up_layout:
                // Earnings detail opens only after a model with income has loaded; before the
                // first refresh the tap does nothing.
                if(model != null && model.content != null && model.content.income != null) {
                    Intent intent = new Intent(getActivity(), GrossEarningsActivity.class);
                    intent.putExtra("income",model.content.income);
                    startActivity(intent);
                }
                break;
            case R.id.revive_layout:
            // Both the revive row and the share button open the same share screen.
            case R.id.btn_share:
                startActivity(new Intent(getContext(), ShareNormalReactActivity.class));
                break;
            case R.id.btn_code:
                // The dialog needs a host activity, so a tap arriving after detach is ignored.
                if (getActivity() == null) return;
                InviteCodeDialog inviteCodeDialog = new InviteCodeDialog(getActivity(), this);
                inviteCodeDialog.setOnClickListener(new InviteCodeDialog.InviteCodeListener() {
                    @Override
                    public void onInviteCodeSubmit(String code) {
                        // The result comes back through onInviteBind, which hides the code button
                        // on success.
                        presenter.bindInviteCode(code);
                    }
                });
                inviteCodeDialog.show();
                break;
            case R.id.iv_banner: {
                // A banner without a link is not clickable, even though its image is shown.
                if (banner == null || TextUtils.isEmpty(banner.link)) return;
                WebKitParam mWebkitParam = new WebKitParam();
                mWebkitParam.setTitle(banner.title);
                mWebkitParam.setUrl(banner.link);
                WebActivity.open(getActivity(), mWebkitParam, false);
                break;
            }
            case R.id.iv_introduce: {
                WebKitParam mWebkitParam = new WebKitParam();
                mWebkitParam.setTitle("活动与奖金规则");
                mWebkitParam.setUrl(ServiceInfoManager.getInstance().getUrl("MEDUSA_FAQ"));
                WebActivity.open(getActivity(), mWebkitParam, true);
                break;
            }
            case R.id.rl_wait:
                if(!isNotificationEnabled(getContext())) {
                    requestNotificationPermission();
                }
                break;
            case R.id.btn_going:
                // The click is tracked before any checks, so taps that cannot enter the room are
                // counted as well.
                TrackCrClickEnter trackCrClickEnter = new TrackCrClickEnter();
                Trackers.sendTrackData(trackCrClickEnter);
                if (model == null || model.content == null || model.content.play_info == null) {
                    ToastUtil.show("现在还不能进入直播间");
                    return;
                }
                // Any status other than "start" ends the tap silently; the three extras match the
                // auto-enter intent except ISAUTOENTER.
                if ("start".equals(model.content.play_info.status)) {
                    Intent intent = new Intent(getActivity(), RoomActivity.class);
                    intent.putExtra("LIVE_MODEL", model.content.play_info);
                    intent.putExtra("SHARE_MODEL", model.content.share_info);
                    intent.putExtra("RENASCENCE", model.content.revive_cards);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showMainPage(MainPageModel model) {
        // A null or empty response keeps the previous model and screen; the 30-second poll tries
        // again.
        if (model == null || model.content == null) {
            ToastUtil.show("网络异常,稍后会自动重试");
            return;
        }

        this.model = model;
        if (model.content.play_info != null) {
            // Subscription happens on every successful refresh, using the round's id and slot.
            ConnectionTracker.subscribe(model.content.play_info.id, "CR", model.content.play_info.slot);
            // Only "start" shows the running-round panel; every other status, including null,
            // shows the waiting panel with defaults for each empty field.
            if ("start".equals(model.content.play_info.status)) {
                this.waitLayout.setVisibility(View.GONE);
                this.goingLayout.setVisibility(View.VISIBLE);
                goingTextView.setText(model.content.play_info.status_desc);
                goingButton.setText(model.content.play_info.guide_desc);
            } else {
                this.waitLayout.setVisibility(View.VISIBLE);
                this.goingLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(model.content.play_info.title)) {
                    titleView.setText(model.content.play_info.title);
                } else {
                    titleView.setText("下一期");
                }

                if (!TextUtils.isEmpty(model.content.play_info.title)) {
                    timeDescView.setText(model.content.play_info.title);
                } else {
                    timeDescView.setText("今天");
                }

                if (!TextUtils.isEmpty(model.content.play_info.time)) {
                    timeView.setText(model.content.play_info.time);
                } else {
                    timeView.setText("- -");
                }

                if (!TextUtils.isEmpty(model.content.play_info.money_label)) {
                    moneyDescView.setText(model.content.play_info.money_label);
                } else {
                    moneyDescView.setText("奖金");
                }

                if (!TextUtils.isEmpty(model.content.play_info.money)) {
                    moneyView.setText(model.content.play_info.money);
                } else {
                    moneyView.setText("- -");
                }
            }
        }

        // Only the first entry of the banner list is shown; a null or empty list falls back to the
        // icon.
        if (model.content.banner_info != null && model.content.banner_info.banners != null &&
            model.content.banner_info.banners.size() != 0) {
            showBanner(true, model.content.banner_info.banners.get(0));
        } else {
            showBanner(false,null);
        }

        // Non-positive amounts show "0" and positive ones two decimals, so 3.5 becomes "3.50".
        if (model.content.income != null) {
            if(model.content.income.remain <= 0) {
                pickUpTv.setText("0");
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                pickUpTv.setText(df.format(model.content.income.remain));
            }

            if(model.content.income.total <= 0) {
                allBonusTv.setText("0");
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                allBonusTv.setText(df.format(model.content.income.total));
            }

            if(model.content.income.share <= 0) {
                shareBonusTv.setText("0");
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                shareBonusTv.setText(df.format(model.content.income.share));
            }

            // Amounts of 1000 or more use formatMoney and stay visible without the slide; 0 < more
            // < 1000 shows two decimals and animates; more <= 0 leaves the previous text
            // untouched.
            if(model.content.income.more >= 1000) {
                String str = formatMoney(model.content.income.more);
                moreTv.setText("+" + str);
            } else if(model.content.income.more > 0) {
                DecimalFormat df = new DecimalFormat("0.00");
                moreTv.setText("+" + df.format(model.content.income.more));
                animateTip(moreTv);
            }
        }
        reviveTv.setText("×" + model.content.revive_cards);

        if (model.content.user_info != null) {
            ImageLoader2.loadImage(model.content.user_info.portrait, this.avatarView, R.drawable.default_avatar);
        }

        // Auto-entry waits 1 second and reads the model field when it runs, so a refresh inside
        // that second decides what is sent. Every other refresh falls through to
        // showPermissionDialog, which the stored preference limits to a single showing.
        if (autoEnterPending && model.content.play_info != null && "start".equals(model.content.play_info.status))  {
            autoEnterPending = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), RoomActivity.class);
                    intent.putExtra("LIVE_MODEL", MainPageFragment.this.model.content.play_info);
                    intent.putExtra("SHARE_MODEL", MainPageFragment.this.model.content.share_info);
                    intent.putExtra("RENASCENCE", MainPageFragment.this.model.content.revive_cards);
                    intent.putExtra("ISAUTOENTER", true);
                    startActivity(intent);
                }
            }, 1000);
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Scales to units of ten thousand with one decimal using DecimalFormat's default half-even
     * rounding, so 12345 gives 1.2345 and then "1.2万".
     */
    private String formatMoney(float money) {
        float w = money /10000;
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(w) + "万";
    }

    @Override
    public void onPlayerAddressLoaded(PlayerAddressModel model) {
        // The address is useful only once a play_info is cached; an address arriving earlier is
        // dropped, not kept.
        if (this.model == null || model == null || this.model.content == null || this.model.content.play_info == null) {
            return;
        }
        // Written into the cached play_info so every later room intent, auto or manual, carries
        // this stream address.
        this.model.content.play_info.stream_addr = model.user_addr;

        // A background app does not auto-enter, but the address is still stored first so a later
        // manual tap uses it.
        if (getActivity() == null || !isProcessForeground(getActivity().getPackageName())) {
            return;
        }

        // Gated by autoEnterPending like showMainPage, so only the first load while the status is
        // "start" and the app is in front posts a room start.
        if (autoEnterPending && "start".equals(this.model.content.play_info.status)) {
            autoEnterPending = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), RoomActivity.class);
                    intent.putExtra("LIVE_MODEL", MainPageFragment.this.model.content.play_info);
                    intent.putExtra("SHARE_MODEL", MainPageFragment.this.model.content.share_info);
                    intent.putExtra("RENASCENCE", MainPageFragment.this.model.content.revive_cards);
                    intent.putExtra("ISAUTOENTER", true);
                    startActivity(intent);
                    autoEnterPending = false;
                }
            }, 1000);
        }
    }

    /**
     * Ignores null or failed responses, which leaves the current code-button layout as it is.
     */
    @Override
    public void onInviteStatus(InviteStatusModel status) {
        if (status == null || !status.isSuccess()) {
            return;
        }

        // The popup is shown when either popup section is present; an already bound user also
        // loses the code button, and -1 keeps the revive count shown.
        if(status.pop_info != null || status.sub_pop != null) {
            presenter.showInvitePopup(getContext(), status);
            if (status.is_binded == 1) {
                updateShareButton(false, -1);
            }
        }
    }

    @Override
    public void onShareRootLoaded(MainPageShareRoot model) {
        if (model == null) {
            return;
        }

        // Stored only when non-null, so a failed load keeps the previous share data.
        shareRoot = model;
    }

    /**
     * Called by EventBus on the main thread because of the onEventMainThread naming, which lets it
     * touch views and show toasts directly.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(com.wellara.trivia.share.event.ShareSuccessEvent event) {
        ToastMaker.makeText(getContext(), "分享成功", 0).show();

        TrackCrShareResult crShareResult = new TrackCrShareResult();
        crShareResult.obj_id = "web";
        // Only the two WeChat targets get a platform label; any other platform leaves the field
        // unset in the report.
        if (event.platform == com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN) {
            crShareResult.platform = "weixin";
        } else if (event.platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            crShareResult.platform = "weixin_zone";
        }
        // Prefixing an empty string converts the timestamp to text; a status of "0" is sent only
        // by the success handler.
        crShareResult.timestamp = "" + TimeUtil.currentTime;
        crShareResult.status = "0";
        Trackers.sendTrackData(crShareResult);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(com.wellara.trivia.share.event.ShareFailEvent event) {
        ToastMaker.makeText(getContext(), "分享失败", 0).show();

        TrackCrShareResult crShareResult = new TrackCrShareResult();
        crShareResult.obj_id = "web";
        // Failure reports carry the error message and no status value.
        crShareResult.errmsg = event.errorMessage;
        if (event.platform == com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN) {
            crShareResult.platform = "weixin";
        } else if (event.platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            crShareResult.platform = "weixin_zone";
        }
        crShareResult.timestamp = "" + TimeUtil.currentTime;
        Trackers.sendTrackData(crShareResult);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(com.wellara.trivia.share.event.ShareCancelEvent event) {
        ToastMaker.makeText(getContext(), "分享取消", 0).show();

        TrackCrShareResult crShareResult = new TrackCrShareResult();
        crShareResult.obj_id = "web";
        // Cancellations are reported as failures whose error message is the literal "cancel".
        crShareResult.errmsg = "cancel";
        if (event.platform == com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN) {
            crShareResult.platform = "weixin";
        } else if (event.platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            crShareResult.platform = "weixin_zone";
        }
        crShareResult.timestamp = "" + TimeUtil.currentTime;
        Trackers.sendTrackData(crShareResult);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PublicMessage msg) {
        if (msg == null) {
            return;
        }

        // Only types 4102 and 4104 are handled; any other type is ignored.
        switch (msg.type) {
            case 4102:
                // These two labels are set before the branch, so in the waiting case the time text
                // is set again below from msg.time or the default.
                timeView.setText(msg.c_u);
                goingButton.setText(msg.c_d);
                if (model != null && model.content != null && model.content.play_info != null) {
                    // Patching the cached status lets a tap on the going button and
                    // onPlayerAddressLoaded act on the new status without waiting for the next
                    // poll.
                    model.content.play_info.status = msg.st;
                }

                if ("start".equals(msg.st)) {
                    waitLayout.setVisibility(View.GONE);
                    goingLayout.setVisibility(View.VISIBLE);
                    goingTextView.setText(msg.c_u);
                    goingButton.setText(msg.c_d);
                } else {
                    waitLayout.setVisibility(View.VISIBLE);
                    goingLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(msg.tit)) {
                        titleView.setText(msg.tit);
                    } else {
                        titleView.setText("下一期");
                    }

                    if (!TextUtils.isEmpty(msg.time_lab)) {
                        timeDescView.setText(msg.time_lab);
                    } else {
                        timeDescView.setText("今天");
                    }

                    if (!TextUtils.isEmpty(msg.time)) {
                        timeView.setText(msg.time);
                    } else {
                        timeView.setText("- -");
                    }

                    if (!TextUtils.isEmpty(msg.mon_lab)) {
                        moneyDescView.setText(msg.mon_lab);
                    } else {
                        moneyDescView.setText("奖金");
                    }

                    if (!TextUtils.isEmpty(msg.mon)) {
                        moneyView.setText(msg.mon);
                    } else {
                        moneyView.setText("- -");
                    }
                }

                if(presenter != null) {
                    // Each status message fetches a fresh player address, which in turn may
                    // trigger the one-time auto-entry.
                    presenter.loadPlayerAddress();
                }
                break;
            case 4104:
                if(presenter != null) {
                    // Forces an immediate refresh outside the 30-second poll.
                    presenter.loadMainPage(UserManager.getInstance().getUid());
                }
                break;
            default:
                break;
        }
    }

    // reads AppOpsManager's hidden OP_POST_NOTIFICATION via reflection
    private boolean isNotificationEnabled(Context context) {

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        // Any reflection failure lands in a catch and the method returns false, so the page then
        // treats notifications as disabled and shows the hint and settings prompt.
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so Field.get ignores its argument and returns the operation
            // code used in the call below.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)
                    == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;


    }

    /**
     * Shows a toast, flags the request and opens the system settings screen; onResume clears the
     * flag when the user returns.
     */
    private void requestNotificationPermission() {
        ToastUtil.show("请开启通知权限");
        permissionRequested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
    }

    /**
     * The preference is written before the dialog is shown, so it appears once per install even if
     * the user dismisses it; the left button only closes it and the right one opens settings.
     */
    private void showPermissionDialog() {
        boolean shown = PreferenceHelper.getBoolean("FITST_NOTIFICATION_PERMISSION",false).get();
        if(!shown) {
            CommonButtonDialog dialog = new CommonButtonDialog(getContext());
            dialog.setTitle(getString(R.string.notification_permission_title));
            dialog.setContent(getString(R.string.notification_permission_content));
            dialog.setLeftButtonText(getString(R.string.notification_permission_leftbutton));
            dialog.setRightButtonTitle(getString(R.string.notification_permission_rightbutton));
            dialog.setLeftButtonVisible(true);
            dialog.setOnDoubleBtnClickListener(new CommonButtonDialog.DoubleButtonListener() {
                @Override
                public void onLeftClick(){
                }
                @Override
                public void onRightClick() {
                    requestNotificationPermission();
                }
            });
            PreferenceHelper.getBoolean("FITST_NOTIFICATION_PERMISSION",false).set(true);
            dialog.show();
        }
    }

    /**
     * With show false the code button is hidden and the share button gets 22 dp side margins and
     * the full label; with show true it shares the row at zero margins. A revive of -1 leaves the
     * count text unchanged.
     */
    public void updateShareButton(boolean show, int revive) {
        if(!show) {
            codeButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
            params.leftMargin = DimenUtil.dp2px(getActivity(), 22.0F);
            params.rightMargin = DimenUtil.dp2px(getActivity(), 22.0F);
            shareButton.setText(AppContext.getString(R.string.share_btn_full));
        } else {
            codeButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            shareButton.setText(AppContext.getString(R.string.share_btn_half));
        }
        if(revive != -1) {
            reviveTv.setText("×" + String.valueOf(revive));
        }
    }

    /**
     * Returns true only when a running process named after the package has foreground importance;
     * a null process list raises an exception that ends in the catch and returns false.
     */
    private boolean isProcessForeground(String packgeName) {
        ActivityManager am;
        try {
            am = (ActivityManager) getActivity().getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();

            if (processList.size() == 0) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(packgeName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Height is read when the call is made, so a view that has not been laid out has height 0 and
     * does not move. With a height of 40 px it waits 2 s, then slides from 0 to -40 over 300 ms.
     */
    private void animateTip(final View tip) {
        if(tip == null || getContext() == null) return;
        tip.setVisibility(View.VISIBLE);
        ObjectAnimator animator=ObjectAnimator.ofFloat(tip, "translationY", new float[]{0, - tip.getHeight()});
        animator.setDuration(300);
        animator.setStartDelay(2000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator2) {
                if(tip != null) {
                    tip.setVisibility(View.INVISIBLE);
                }
                ObjectAnimator animator=ObjectAnimator.ofFloat(tip, "translationY", new float[]{- tip.getHeight(), 0});
                animator.setDuration(0);
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    @Override
    public void onInviteBind(InviteBindModel model) {
        // A failed request shows the server's error_msg; with success, bind_success 0 shows the
        // server's text, 1 completes the binding, and any other value does nothing.
        if(!model.isSuccess()) {
            ToastUtil.show(model.error_msg);
        } else {
            if(model.bind_success == 0) {
                ToastUtil.show(model.text);
            } else if(model.bind_success == 1) {
                // The dismiss event lets any open invite dialog close, then the code button is
                // hidden and the new revive count is shown.
                EventBus.getDefault().post(new com.wellara.trivia.mainpage.event.DismissEvent());
                this.updateShareButton(false, model.revivals);
                Logger.log(true, "绑定成功,刷新首页", new Object[0]);
                ToastUtil.show("获得一张复活卡");
                Logger.log(true,"绑定成功:%s", model.revivals);
            }
        }
    }

}
