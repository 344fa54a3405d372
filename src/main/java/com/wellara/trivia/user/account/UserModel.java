/*
 * Parcelable user record: writeToParcel writes uid, nick, portrait and sex, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.wellara.trivia.user.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息：uid、昵称、头像、性别
 */
public class UserModel implements Parcelable {

    public int uid;
    public String nick;
    public String portrait;
    public int sex;

    public UserModel() {
    }

    /**
     * The read order must match writeToParcel; swapping the two string reads would put portrait's
     * value into nick.
     */
    protected UserModel(Parcel in) {
        uid = in.readInt();
        nick = in.readString();
        portrait = in.readString();
        sex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nick);
        dest.writeString(portrait);
        dest.writeInt(sex);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written contents.
        return 0;
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public String toString() {
        return "UserModel{uid=" + uid + ", nick='" + nick + "', portrait='" + portrait + "', sex=" + sex + '}';
    }
}
