/*
 * Hosts the React Native component "RankComponent" in a full-screen activity. It slides in from
 * the right on create and slides out to the right when it finishes or is destroyed. The status bar
 * and the window background share one purple so the two blend.
 */
package com.wellara.trivia.rank;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellara.trivia.R;
import com.wellara.trivia.react.BaseReactActivity;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtils;

import javax.annotation.Nullable;

public class ReactRankActivity extends BaseReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //设置进入动画
        initWindowEnterAnim();

        // The window background is set to the status bar colour so that area is not blank while
        // the React view loads.
        StatusBarUtils.setColor(this, Color.parseColor("#6249D6"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6249D6")));

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        initWindowExitAnim();
    }

    @Override
    public void finish() {

        super.finish();

        // overridePendingTransition only applies when called right after finish() or
        // startActivity, so the exit slide is requested here, after super.finish().
        initWindowExitAnim();

    }

    @Nullable
    @Override
    protected String getMainComponentName() {

        return "RankComponent";
    }


    @Override
    public void initWindowEnterAnim() {

        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
    }

    @Override
    public void initWindowExitAnim() {

        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

}
