/*
 * Hosts the React Native component "BonusShareComponent" and shows the bonus rule dialog natively.
 * A ReactEvent with action "share_rule", received while the activity is in the foreground, fetches
 * the rule. The request is held in a CompositeSubscription that is cleared on destroy.
 */
package com.wellara.trivia.share_bonus;

import android.os.Bundle;
import android.text.TextUtils;

import com.wellara.trivia.R;
import com.wellara.trivia.react.BaseReactActivity;
import com.wellara.trivia.react.event.ReactEvent;
import com.wellara.trivia.room.dialog.CommonButtonDialog;
import com.wellara.trivia.share_bonus.entity.BonusRuleEntity;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtils;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.response.ResponseWrapper;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class BonusDetailRnActivity extends BaseReactActivity {
    public static final String COMPONENT = "BonusShareComponent";
    /**
     * Holds every pending rule request so onDestroy can unsubscribe them all at once.
     */
    private CompositeSubscription subscriptions=new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //设置进入动画
        initWindowEnterAnim();

        StatusBarUtils.setColor(this,getResources().getColor(R.color.bonus_color_04));

    }

    @Override
    public void finish() {
        super.finish();
        initWindowExitAnim();

    }

    @Override
    protected String getMainComponentName() {
        return COMPONENT;
    }


    /**
     * Registering on resume and unregistering on pause means "share_rule" taps are handled only
     * while this screen is in the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clear() unsubscribes pending requests, so a response arriving after destroy cannot try
        // to show a dialog on a dead activity.
        subscriptions.clear();
    }

    public void onEventMainThread(ReactEvent event){
        if (event != null && TextUtils.equals("share_rule", event.action)) {

            // Each "share_rule" event starts a new request. Invalid responses are dropped by the
            // filter with a retry toast. Valid ones reach doOnNext, which shows the dialog, and
            // the tagged DefaultSubscriber ends the chain.
            Subscription subscription= BonusNetManger.getBonusRule().filter(new Func1() {
                @Override
                public Object call(Object o) {
                    return isResponseValid((ResponseWrapper<BonusRuleEntity>) o);
                }

                public Boolean isResponseValid(ResponseWrapper<BonusRuleEntity> shareLinkResponse){
                    // A response counts as valid only when it is non-null, flagged successful and
                    // carries data, so showRuleDialog can call getData() without a null check.
                    boolean response = shareLinkResponse != null && shareLinkResponse.isSuccess && shareLinkResponse.getData() != null;
                    if (!response) {
                        ToastHelper.showText("服务请求失败，请重试");
                    }

                    return response;
                }
            }).doOnNext(new Action1() {
                @Override
                public void call(Object o) {
                    showRuleDialog((ResponseWrapper<BonusRuleEntity>) o);

                }

                public void showRuleDialog(ResponseWrapper<BonusRuleEntity> shareLinkResponse){
                    BonusRuleEntity bonusRuleEntity = shareLinkResponse.getData();
                    // Valid data with empty rule text shows no dialog and no toast.
                    if (!TextUtils.isEmpty(bonusRuleEntity.rule)) {
                        CommonButtonDialog commonButtonDialog = new CommonButtonDialog(BonusDetailRnActivity.this);
                        commonButtonDialog.setTitle("分红规则");
                        commonButtonDialog.setContentWithGravity(bonusRuleEntity.rule, 3);
                        commonButtonDialog.setRightButtonText("我知道了");
                        commonButtonDialog.show();
                    }
                }


            }).subscribe(new DefaultSubscriber("ShareBonusHeader  分红规则"));

            subscriptions.add(subscription);
        }
    }
}
