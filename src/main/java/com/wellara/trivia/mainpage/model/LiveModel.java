/*
 * Describes one live session: its id, slot, status, stream address, start time, notice texts and
 * display labels. It is Parcelable so it can be handed between Android components. HallCardItem
 * and MainPageModelRoot both hold one as play_info. writeToParcel and the Parcel constructor walk
 * the same fourteen fields in the same order.
 */
package com.wellara.trivia.mainpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class LiveModel implements Parcelable, ProguardKeep {

    public String id;
    public int slot; //场次号
    /**
     * The status arrives as a String, so comparisons must use string values, not ints.
     */
    public String status; // 房间状态 0——未开播，1——主播已开播，2——落幕开奖，3——开奖完成
    public String stream_addr; //直播流
    public String status_desc;// 当前场次活动描述

    public String guide_desc; // 抢答引导语
    public long start_time; //开播时间
    public String notice_title; //广告标题
    public String notice_desc; //广告内容

    public String title;
    public String time_label;
    public String time ;
    public String money_label;
    public String money;

    public LiveModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order is the wire format. The Parcel constructor reads in this same sequence,
        // and a mismatch shifts every later field. slot and start_time are written with typed
        // calls, so those positions must be read with readInt and readLong.
        dest.writeString(this.id);
        dest.writeInt(this.slot);
        dest.writeString(this.status);
        dest.writeString(this.stream_addr);
        dest.writeString(this.status_desc);
        dest.writeString(this.guide_desc);
        dest.writeLong(this.start_time);
        dest.writeString(this.notice_title);
        dest.writeString(this.notice_desc);
        dest.writeString(this.title);
        dest.writeString(this.time_label);
        dest.writeString(this.time);
        dest.writeString(this.money_label);
        dest.writeString(this.money);
    }

    protected LiveModel(Parcel in) {
        this.id = in.readString();
        this.slot = in.readInt();
        this.status = in.readString();
        this.stream_addr = in.readString();
        this.status_desc = in.readString();
        this.guide_desc = in.readString();
        this.start_time = in.readLong();
        this.notice_title = in.readString();
        this.notice_desc = in.readString();
        this.title = in.readString();
        this.time_label = in.readString();
        this.time = in.readString();
        this.money_label = in.readString();
        this.money = in.readString();
    }

    public static final Creator<LiveModel> CREATOR = new Creator<LiveModel>() {
        // Android looks up CREATOR by name to rebuild instances. It delegates to the protected
        // Parcel constructor.
        public LiveModel createFromParcel(Parcel source) {
            return new LiveModel(source);
        }

        @Override
        public LiveModel[] newArray(int size) {
            return new LiveModel[size];
        }
    };
}
