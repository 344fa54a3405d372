/*
 * Presenter for the live room. The constructor registers it as the view's listener.
 * onGameIdReceived requests the revive card and passes successful results to the view on the main
 * thread. reportPlayerOpenInfo sends a tracking record. Request subscriptions accumulate in one
 * CompositeSubscription, which release clears.
 */
package com.wellara.trivia.room;

import com.wellara.trivia.room.model.PlayerOpenInfoModel;
import com.wellara.trivia.room.model.ReviveModel;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrLiveStreamOpen;
import com.wellara.trivia.util.CrashReportAction1;
import com.quavatro.ingkee.network.http.model.HttpRequest;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 直播间 presenter：收到游戏 id 后查询复活卡，首帧后上报播放器打开信息
 */
public class RoomPresenter implements RoomContract.RoomEventListener {
    private final RoomContract.InviteCodeHandler view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public RoomPresenter(RoomContract.InviteCodeHandler view) {
        this.view = view;
        // The presenter registers itself during construction, so the view can call back as soon as
        // the constructor returns.
        view.setListener(this);
    }

    @Override
    public void release() {
        // clear unsubscribes pending requests but leaves the composite usable, so later game ids
        // can still add subscriptions.
        subscriptions.clear();
    }

    @Override
    public void reportPlayerOpenInfo(PlayerOpenInfoModel model, int status, String liveId) {
        TrackCrLiveStreamOpen track = new TrackCrLiveStreamOpen();
        track.live_id = liveId;
        track.status = String.valueOf(status);
        track.server = model.getServer();
        track.detail_time = model.getDetail_time();
        Trackers.sendTrackData(track);
    }

    /**
     * A failed request leaves the revive count as it is.
     */
    @Override
    public void onGameIdReceived(String gameId) {
        // Each game id starts its own request and adds a subscription, so repeated ids produce
        // repeated requests.
        Subscription subscription = RoomNetManager.getReviveCard(gameId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpRequest<ReviveModel>>() {
                    @Override
                    public void call(HttpRequest<ReviveModel> result) {
                        if (result != null && result.isSuccess()) {
                            view.showRevive(result.getResultEntity());
                        }
                    }
                }, new CrashReportAction1("getReviveCard"));
        subscriptions.add(subscription);
    }
}
