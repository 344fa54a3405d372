/*
 * Hosts the generic React Native component "Universal" used for sharing. While the activity exists
 * it listens on EventBus, and a finish, done or result share event closes it. It forwards activity
 * results to the Umeng share SDK. It also marks the shared ShareConfig source page before any
 * share starts.
 */
package com.wellara.trivia.react.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.wellara.trivia.react.BaseReactActivity;
import com.wellara.trivia.share.ShareConfig;
import com.wellara.trivia.share.event.ShareDoneEvent;
import com.wellara.trivia.share.event.ShareFinishEvent;
import com.wellara.trivia.share.event.ShareResultEvent;
import com.wellara.trivia.status_bar.ImmersiveStatusBar;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

public class UniversalReactActivity extends BaseReactActivity {

    public static final String COMPONENT = "Universal";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        ImmersiveStatusBar.setStatusBar(this, 0);
        // ShareConfig.sourcePage is a static field, so this value stays set after the activity
        // closes until other code overwrites it.
        ShareConfig.sourcePage = "hall_revivi";
    }

    @Override
    protected String getMainComponentName() {
        return COMPONENT;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Umeng share SDK gets its outcomes through onActivityResult. Without this forward,
        // shares launched from this screen would not report back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closing on any of the three share events means the screen ends after the first share
     * outcome, whichever event arrives.
     */
    public void onEventMainThread(ShareFinishEvent event) {
        finish();
    }

    public void onEventMainThread(ShareDoneEvent event) {
        finish();
    }

    public void onEventMainThread(ShareResultEvent event) {
        finish();
    }
}
