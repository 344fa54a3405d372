/*
 * Base activity that gives the status bar the trans color. It slides the screen in from the right
 * on open and out to the right on finish. A subclass can turn both animations off.
 */
package com.wellara.trivia.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;

/**
 * 基础 Activity 类
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.trans));
        // Calling overridePendingTransition during onCreate replaces the system opening transition
        // for this activity.
        if(shouldAnimateWindow()){
            initWindowEnterAnim();
        }
    }

    public void initWindowEnterAnim() {
        //右侧滑入，不移动
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
    }

    public void initWindowExitAnim() {
        //不移动，右侧滑出
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // This must come right after super.finish(), because only then does
        // overridePendingTransition set the closing transition.
        if(shouldAnimateWindow()){
            initWindowExitAnim();
        }
    }

    /**
     * Subclasses return false to keep the system default transitions on both open and close.
     */
    protected boolean shouldAnimateWindow() {
        return true;
    }
}
