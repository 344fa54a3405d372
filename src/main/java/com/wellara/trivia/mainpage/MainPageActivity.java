/*
 * Home screen host: onCreate sets the shared layout and status bar colour, attaches the hall
 * fragment and a presenter driving it, then starts an update check. Activity results are passed on
 * to the share SDK.
 */
package com.wellara.trivia.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.mainpage.hall.HallPageFragment;
import com.wellara.trivia.update.check.UpdateChecker;
import com.wellara.trivia.update.handler.UpdateHandler;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;
import com.umeng.socialize.UMShareAPI;

public class MainPageActivity extends BaseActivity {

    private MainPageContract.Presenter presenter = null;
    private HallPageFragment hallFragment = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_color));
        initFragments();
        checkUpdate();
    }

    private void checkUpdate() {
        // The handler is registered before the checker that reports to it is created and run.
        UpdateHandler updateHandler = new UpdateHandler();
        updateHandler.register();
        UpdateChecker checker = new UpdateChecker(updateHandler);
        checker.check(this);
    }

    private void initFragments() {
        if (hallFragment == null) {
            FragmentManager manager = getSupportFragmentManager();
            // After recreation the fragment manager may already hold a HallPageFragment in
            // contentFrame; reusing it avoids adding a second copy on top.
            if (manager.findFragmentById(R.id.contentFrame) instanceof HallPageFragment) {
                hallFragment = (HallPageFragment) manager.findFragmentById(R.id.contentFrame);
            } else {
                hallFragment = new HallPageFragment();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.contentFrame, hallFragment);
                transaction.commit();
            }
        }

        if (presenter == null) {
            // The presenter is built after the fragment is known, with the fragment as its view.
            presenter = new MainPagePresenter(hallFragment);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets share or login flows started through UMShareAPI receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
