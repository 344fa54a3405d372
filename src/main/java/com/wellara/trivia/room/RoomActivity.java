/*
 * Hosts a single live room. It reads the live model, share model and revive string from the
 * launching intent, places a RoomFragment carrying them in the content frame, and pairs it with a
 * RoomPresenter. Entering and leaving are tracked; the enter time is kept in TimeUtil so the quit
 * event can report how long the user stayed. Back presses go through the fragment's exit check,
 * and activity results go to the share SDK.
 */
package com.wellara.trivia.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.mainpage.model.MainPageShareRoot;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrLiveEnter;
import com.wellara.trivia.track.codegen.TrackCrLiveQuit;
import com.wellara.trivia.util.TimeUtil;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;
import com.umeng.socialize.UMShareAPI;

/**
 * Room参与页面
 */
public class RoomActivity extends BaseActivity {


    private RoomContract.RoomEventListener roomPresenter = null;
    private RoomFragment roomFragment = null;
    private LiveModel liveModel = null;
    private MainPageShareRoot shareRoot = null;
    private String renascence = null;

    //是否是自动进来的
    private boolean autoEnter = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this,0);
        setContentView(R.layout.activity_common);

        // The intent must be read first, because the fragment's arguments are copied from the
        // fields it fills.
        readIntent();
        setupFragment();
    }



    private void readIntent(){
        Intent intent = getIntent();
        if(intent != null){
            this.liveModel = intent.getParcelableExtra("LIVE_MODEL");
            this.shareRoot = intent.getParcelableExtra("SHARE_MODEL");
            this.renascence = intent.getStringExtra("RENASCENCE");
            // Without a live model the activity finishes, but setupFragment still runs afterwards;
            // the fragment checks its own model and builds no view when it is null.
            if(this.liveModel == null){
                this.finish();
            }else{
                autoEnter = intent.getBooleanExtra("ISAUTOENTER",false);
                // The enter track records "auto" when the ISAUTOENTER extra is set and "click"
                // otherwise; the extra defaults to false.
                trackEnter(this.liveModel.id,autoEnter?"auto":"click");
            }
        }
    }


    private void setupFragment(){
        // After recreation the fragment manager restores the fragment into contentFrame, so a new
        // fragment with fresh arguments is added only when none is found.
        this.roomFragment = (RoomFragment) this.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if(this.roomFragment == null) {
            this.roomFragment = new RoomFragment();

            Bundle args = new Bundle();
            args.putParcelable("LIVE_MODEL", this.liveModel);
            args.putParcelable("SHARE_MODEL",this.shareRoot);
            args.putString("RENASCENCE",this.renascence);

            roomFragment.setArguments(args);

            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.contentFrame,this.roomFragment);
            ft.commit();
        }

        if(this.roomPresenter == null) {
            this.roomPresenter = new RoomPresenter(roomFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share API so share flows started from this screen receive
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // confirmExit returns true when it shows the exit dialog, which consumes the press;
        // default back handling runs only when it returns false.
        if(roomFragment != null && !roomFragment.confirmExit()){
             super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The quit event is sent only when entry was tracked, and entry tracking also requires a
        // live model.
        if(this.liveModel != null) {
            trackQuit(this.liveModel.id);
        }
    }


    private void trackEnter(String live_id,String action){
        // The static enter time is shared with trackQuit, which measures the stay from it; the
        // same value is sent as the enter timestamp.
        TimeUtil.liveEnterTime = System.currentTimeMillis();
        TrackCrLiveEnter model = new TrackCrLiveEnter();
        model.live_id = live_id;
        model.action = action;
        model.timestamp = String.valueOf(TimeUtil.liveEnterTime);
        Trackers.sendTrackData(model);
    }

    private void trackQuit(String live_id){
        // The difference is converted from milliseconds to seconds. For example, entering at 1000
        // and quitting at 61000 sends "60".
        long result = (System.currentTimeMillis() - TimeUtil.liveEnterTime) / 1000;
        TrackCrLiveQuit model = new TrackCrLiveQuit();
        model.live_id = live_id;
        model.duration_s = String.valueOf(result);
        // The quit event carries the enter time as its timestamp, not the moment of quitting.
        model.timestamp = String.valueOf(TimeUtil.liveEnterTime);
        Trackers.sendTrackData(model);
    }
}
