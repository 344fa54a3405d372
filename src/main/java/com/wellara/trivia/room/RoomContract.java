/*
 * Contract between the live room view and its presenter. The view implements InviteCodeHandler and
 * receives showRevive results. The presenter implements RoomEventListener and registers itself
 * through setListener.
 */
package com.wellara.trivia.room;

import com.wellara.trivia.room.model.PlayerOpenInfoModel;
import com.wellara.trivia.room.model.ReviveModel;

/**
 * 直播间页面与 presenter 的约定
 */
public interface RoomContract {

    interface InviteCodeHandler {
        void setListener(RoomEventListener listener);

        void showRevive(ReviveModel model);
    }

    interface RoomEventListener {
        void release();

        void reportPlayerOpenInfo(PlayerOpenInfoModel model, int status, String liveId);

        void onGameIdReceived(String gameId);
    }
}
