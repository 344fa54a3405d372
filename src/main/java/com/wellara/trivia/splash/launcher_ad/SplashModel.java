/*
 * One splash ad entry: image path, click link, show window in epoch seconds, display duration in
 * milliseconds, type, and skip-button flag. It can be written to and read from a Parcel.
 */
package com.wellara.trivia.splash.launcher_ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.ingkee.base.utils.ProguardKeep;

/**
 * Model of splash entity.
 */
public class SplashModel implements Parcelable,ProguardKeep {

    public static final String FLASH_NORMAL = "normal";

    public String image;               // 图片地址
    public String link;                // 点击跳转链接
    public int start_time;             // 启动页开始显示的时间(秒)
    public int end_time;               // 启动页结束显示的时间(秒)
    /**
     * The activity divides this by 1000 to get countdown seconds: 3000 gives 3, 2500 gives 2, and
     * anything under 1000 skips the countdown.
     */
    public int delay_time = 3000;      // 显示时间(毫秒)
    public String flash_type;          // 类型(可用 SplashModel.FLASH_**** 获取，有 "normal" 等)
    public boolean skip;               // 是否显示跳过按钮 (显示时才会倒计时自动跳到下一页面)

    public SplashModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. The boolean travels as a
     * byte, 1 for true and 0 for false.
     */
    protected SplashModel(Parcel in) {
        this.image = in.readString();
        this.link = in.readString();
        this.start_time = in.readInt();
        this.end_time = in.readInt();
        this.delay_time = in.readInt();
        this.flash_type = in.readString();
        this.skip = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.link);
        dest.writeInt(this.start_time);
        dest.writeInt(this.end_time);
        dest.writeInt(this.delay_time);
        dest.writeString(this.flash_type);
        dest.writeByte(this.skip ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<SplashModel> CREATOR = new Parcelable.Creator<SplashModel>() {
        @Override
        public SplashModel createFromParcel(Parcel parcel) {
            return new SplashModel(parcel);
        }

        @Override
        public SplashModel[] newArray(int i) {
            return new SplashModel[i];
        }
    };
}
