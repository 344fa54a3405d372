/*
 * Provides a BaseLiveImpl subclass whose overridden operations all have empty bodies, from initSDK
 * and loginRoom through playing, publishing, join-live handling, release and setVolume, so calls
 * through this type return without doing anything.
 */
package com.quavatro.meelivevideo.zego;

import android.content.Context;

public class AVLiveImpl extends BaseLiveImpl {

    /**
     * Package-private, so only classes in this package can construct it.
     */
    AVLiveImpl() {
    }

    @Override
    public void initSDK(Context context, long appId, byte[] appKey) {
    }

    @Override
    public void loginRoom(String roomId, final String streamId, final int role) {
    }

    @Override
    public void startPlay(String streamId) {

    }

    @Override
    public void startPublish(String streamID) {
    }

    @Override
    public void acceptJoinLive(int requestId, final String roomID, final String streamId, final String title) {
    }

    @Override
    public void cancelJoinLive(int requestId, final String roomID, final String streamId, final String title) {

    }

    @Override
    public void stopPlay(String streamId) {

    }

    @Override
    public void stopPublish() {
    }

    @Override
    public void requestJoinLive() {
    }

    @Override
    public void stopLinkPlay() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setVolume(String streamId, int volume) {

    }
}
