/*
 * Describes one share target: title, type, content, URL, icon and text variants. It is Parcelable
 * so MainPageShareRoot can carry a list of them across components. Both parcel methods handle the
 * same eight fields in one order.
 */
package com.wellara.trivia.mainpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class MainPageShareInfo implements Parcelable, ProguardKeep {
    public String title;
    public String type;
    public String content;
    public String url;
    public String icon;
    public int icon_type;
    public String rte_content;
    public String android_rte_content;//安卓独有

    public MainPageShareInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. icon_type is the only int, so it must be
        // read with readInt at the sixth position.
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.icon);
        dest.writeInt(this.icon_type);
        dest.writeString(this.rte_content);
        dest.writeString(this.android_rte_content);
    }

    protected MainPageShareInfo(Parcel in) {
        this.title = in.readString();
        this.type = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.icon = in.readString();
        this.icon_type = in.readInt();
        this.rte_content = in.readString();
        this.android_rte_content = in.readString();
    }

    public static final Parcelable.Creator<MainPageShareInfo> CREATOR = new Parcelable.Creator<MainPageShareInfo>() {
        // Android finds CREATOR by name when unparcelling, including when MainPageShareRoot
        // rebuilds its share_list items.
        public MainPageShareInfo createFromParcel(Parcel source) {
            return new MainPageShareInfo(source);
        }

        @Override
        public MainPageShareInfo[] newArray(int size) {
            return new MainPageShareInfo[size];
        }
    };
}
