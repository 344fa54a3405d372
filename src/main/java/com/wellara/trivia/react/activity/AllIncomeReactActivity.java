/*
 * Hosts the React Native component "AllIncome" with the action bar hidden. While alive it listens
 * on the default EventBus for a successful withdrawal and answers it with a refresh notification
 * deep link. Registration happens in onCreate and is undone in onDestroy.
 */
package com.wellara.trivia.react.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;

import com.wellara.trivia.R;
import com.wellara.trivia.react.BaseReactActivity;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.wellara.trivia.withdraw.event.WithdrawSuccessEvent;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtils;

import de.greenrobot.event.EventBus;

public class AllIncomeReactActivity extends BaseReactActivity {

    public static final String COMPONENT = "AllIncome";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Registering after super.onCreate and unregistering in onDestroy keeps the subscription
        // exactly as long as the activity lives.
        EventBus.getDefault().register(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.status_color));
    }

    @Override
    protected String getMainComponentName() {
        return COMPONENT;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Routes the notification URI with noti_key refresh_bonus and an empty payload. This is the
     * same URI form the personal info screen uses to notify the React side.
     */
    public void onEventMainThread(WithdrawSuccessEvent event) {

        final String uri = "trivia://?pname=notification&noti_key=refresh_bonus&noti_payload=";
        DeepLinkRouter.getInstance().route(this, uri);

    }

}
