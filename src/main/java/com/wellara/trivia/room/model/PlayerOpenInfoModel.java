/*
 * Holds the two strings that RoomPresenter.reportPlayerOpenInfo copies into a
 * TrackCrLiveStreamOpen record's server and detail_time.
 */
package com.wellara.trivia.room.model;

import com.wellara.trivia.network.BaseModel;

/**
 * 播放器打开信息：服务器地址和打开耗时，首帧渲染后上报
 */
public class PlayerOpenInfoModel extends BaseModel {
    private String server;
    private String detail_time;

    public String getServer() {
        return server;
    }

    public String getDetail_time() {
        return detail_time;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setDetail_time(String detail_time) {
        this.detail_time = detail_time;
    }
}
