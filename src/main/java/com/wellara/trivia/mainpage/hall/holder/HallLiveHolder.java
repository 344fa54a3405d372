/*
 * Renders the live-show card in one of two states, chosen from the row's play_info. One is a
 * waiting panel with time and prize text; the other is an in-progress panel with an animated image
 * and status text. bind stores the row and calls renderState. A tap on the waiting panel checks
 * notification permission and opens system settings when it looks off. A tap on the in-progress
 * panel sends a tracking event and starts RoomActivity with the play info and revive card count.
 * The layout file is chosen once per process from the screen's height-to-width ratio.
 */
package com.wellara.trivia.mainpage.hall.holder;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.trivia.R;
import com.wellara.trivia.mainpage.state.PageState;
import com.wellara.trivia.mainpage.hall.model.HallCardItem;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.room.RoomActivity;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrClickEnter;
import com.wellara.trivia.util.DraweeViewUtils;
import com.wellara.trivia.util.TypefaceCache;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.utils.android.ViewClickUtils;
import com.quavatro.ingkee.base.utils.ContextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HallLiveHolder extends BaseRecycleViewHolder<HallCardItem>
    implements View.OnClickListener {

    private RelativeLayout waitLayout;
    private LinearLayout timeLayout;
    private TextView timeDescView;
    private TextView timeView;
    private TextView moneyDescView;
    private TextView moneyView;

    private LinearLayout goingLayout;
    private SimpleDraweeView livingView;
    private TextView goingView;

    /**
     * -1 means not yet measured. It is static, so it is measured once and shared by all holders.
     */
    private static float screenRatio = -1;

    protected Activity activity;
    protected HallCardItem item;

    public static HallLiveHolder create(LayoutInflater inflater, ViewGroup parent, Activity activity) {
        int layout = R.layout.hall_live_item;

        // Uses the real display size, including system bar areas. For example, 2160 by 1080 gives
        // 2.0, which selects hall_live_item_for_mix2, while 1920 by 1080 gives about 1.78 and
        // keeps the default layout.
        if (screenRatio == -1) {
            DisplayMetrics dm = new DisplayMetrics();
            ContextUtils.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenRatio = (dm.heightPixels * 1.0f) / dm.widthPixels;
        }

        if (screenRatio >= 1.95f) {
            layout = R.layout.hall_live_item_for_mix2;
        }

        View covertView = inflater.inflate(layout, parent, false);
        HallLiveHolder holder = new HallLiveHolder(covertView, activity);
        return holder;
    }

    public HallLiveHolder(View covertView, Activity activity) {
        super(covertView);
        this.activity = activity;
        initViews();
    }

    protected void initViews() {
        // One cached bold typeface is applied to both the time and money number views.
        Typeface custom = TypefaceCache.getInstance().getDinBoldTypeface(getContext().getAssets());

        waitLayout = (RelativeLayout) findView(R.id.rl_wait);
        timeLayout = (LinearLayout) findView(R.id.ll_time);
        timeDescView = (TextView) findView(R.id.tv_time_desc);
        timeView = (TextView) findView(R.id.tv_time);
        moneyDescView = (TextView) findView(R.id.tv_money_desc);
        moneyView = (TextView) findView(R.id.tv_money);

        timeView.setTypeface(custom);
        moneyView.setTypeface(custom);

        goingLayout = (LinearLayout) findView(R.id.ll_going);
        livingView = (SimpleDraweeView) findView(R.id.living);
        goingView = (TextView) findView(R.id.tv_going);

        // Only these two panels are click targets; onClick tells them apart by view id.
        waitLayout.setOnClickListener(this);
        goingLayout.setOnClickListener(this);
    }

    @Override
    public void bind(HallCardItem item, int index) {
        this.item = item;
        if (this.item == null) {
            return;
        }

        renderState();
    }

    protected void renderState() {
        PageState.getInstance().getFlag();
        LiveModel play_info = item.play_info;
        // With no play info, the waiting panel shows the same placeholder label and "- -" value
        // texts that the per-field fallbacks below use.
        if (play_info == null) {
            waitLayout.setVisibility(View.VISIBLE);//等待状态布局
            goingLayout.setVisibility(View.GONE); //直播中布局
            timeDescView.setText("今天");//默认文字
            timeView.setText("- -");//默认文字
            moneyDescView.setText("奖金");//默认文字
            moneyView.setText("- -");//默认文字
            return;
        }

        // A null animatable means no animated image has been loaded into livingView yet.
        Animatable animatable = null;
        DraweeController controller = livingView.getController();
        if (controller != null) {
            animatable = controller.getAnimatable();
        }

        // Status must equal "start" exactly; any other value, including null, shows the waiting
        // panel.
        if ("start".equals(play_info.status)) {
            waitLayout.setVisibility(View.GONE);//等待状态布局
            goingLayout.setVisibility(View.VISIBLE); //直播中布局
            goingView.setText(play_info.status_desc);
            // An image that is already loaded is restarted rather than reloaded, so recycled
            // holders reuse it.
            if(animatable != null && !animatable.isRunning()) {
                animatable.start();
            }

            // On first use, the image is loaded from a bundled resource with autoplay. Later binds
            // then take the restart branch above.
            if (animatable == null) {
                DraweeViewUtils.setImageUrlAutoPlay(livingView, "res://com.wellara.trivia/2130837793", ImageRequest.CacheChoice.DEFAULT, true);
            }
        } else {
            //关闭动态图
            if (animatable != null && animatable.isRunning()) {
                // Stopped when leaving the live state, so the animation does not keep running
                // inside the hidden panel.
                animatable.stop();
            }

            waitLayout.setVisibility(View.VISIBLE);//等待状态布局
            goingLayout.setVisibility(View.GONE); //直播中布局

            // Each of the four fields falls back to its own placeholder independently, so partial
            // data still fills the rest.
            if (!TextUtils.isEmpty(play_info.title)) {
                timeDescView.setText(play_info.title);
            } else {
                timeDescView.setText("今天");//默认文字
            }

            if (!TextUtils.isEmpty(play_info.time)) {
                timeView.setText(play_info.time);
            } else {
                timeView.setText("- -");//默认文字
            }

            if (!TextUtils.isEmpty(play_info.money_label)) {
                moneyDescView.setText(play_info.money_label);
            } else {
                moneyDescView.setText("奖金");//默认文字
            }

            if (!TextUtils.isEmpty(play_info.money)) {
                moneyView.setText(play_info.money);
            } else {
                moneyView.setText("- -");//默认文字
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Only a click that isSingleClick accepts goes on to be handled.
        if (!ViewClickUtils.isSingleClick(v)) {
            return;
        }

        int id = v.getId();
        // Both actions need the activity, so every tap is ignored without one.
        if (activity != null) {
            switch (id) {
                case R.id.rl_wait:
                    //等待
                    boolean hasNotificationPermission
                            = hasNotificationPermission(activity);
                    // Nothing happens on this panel when permission already looks granted.
                    if (!hasNotificationPermission) {
                        openNotificationSettings();
                    }
                    break;

                case R.id.ll_going:
                    // The tracking event is sent before the checks, so taps are recorded even when
                    // entry is refused.
                    Trackers.sendTrackData(new TrackCrClickEnter());
                    if (item == null || item.play_info == null) {
                        ToastHelper.showText("现在还不能进入直播间");
                        break;
                    }

                    // Any status other than "start" ignores the tap without a message.
                    if ("start".equals(item.play_info.status)) {
                        Intent intent = new Intent(activity, RoomActivity.class);
                        intent.putExtra("LIVE_MODEL", item.play_info);
                        // revive_cards is sent as its String form under the "RENASCENCE" key.
                        intent.putExtra("RENASCENCE", String.valueOf(item.revive_cards));
                        activity.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 是否开启通知权限
     * */
    private boolean hasNotificationPermission(Context context){

        // Looks up AppOpsManager's checkOpNoThrow(int, int, String) and its OP_POST_NOTIFICATION
        // constant by reflection. It then asks for the op's mode for this app's uid and package
        // name.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);

            // A result of 0 is AppOpsManager.MODE_ALLOWED; any other mode counts as no permission.
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == 0);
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

        // Reached only after one of the reflection exceptions above was caught. Returning false
        // makes the caller open settings.
        return false;
    }

    /**
     * 提示开启通知权限并打开系统设置页面
     */
    private void openNotificationSettings() {

        // The toast is shown before the settings screen opens, so it appears over it.
        ToastHelper.showText("请开启通知权限");

        if (Build.VERSION.SDK_INT >= 1) {
            // Opens the general system settings screen, not a page specific to this app's
            // notifications.
            Intent localIntent = new Intent("android.settings.SETTINGS");
            activity.startActivity(localIntent);
        } else if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent("android.settings.SETTINGS");
            activity.startActivity(intent);
        }
    }
}
