/*
 * Holds share settings: instruction texts, a download address, allowed platforms and a list of
 * MainPageShareInfo targets. It is Parcelable for passing between components, but only four of its
 * fields travel through a Parcel.
 */
package com.wellara.trivia.mainpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

public class MainPageShareRoot extends BaseModel implements Parcelable, ProguardKeep {
    private static  String NORMAL = "normal";
    private static  String SUCCESS = "success";
    private static  String FAIL = "fail";
    public static  String WEIXIN = "weixin";
    public static  String WEIXIN_CIRCLE = "weixin_circle";
    public static  String SINA = "weibo";
    public static int ELIMINATE_SUBJECT = 5;

    public String instructions; //默认分享说明
    public String invite_instructions = ""; //分享说明
    public String download_url = "http://app.example/open_app/index.html?pname=home&call_from=appImgeShare";  //邀请页面的下载地址
    public List<String> platforms;
    public int template_type;
    public String title;
    public ArrayList<MainPageShareInfo> share_list; //分享平台列表


    public MainPageShareRoot() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only instructions, invite_instructions, download_url and share_list are written.
        // platforms, template_type and title are not, so an unparcelled copy has them null or 0.
        dest.writeString(this.instructions);
        dest.writeString(this.invite_instructions);
        dest.writeString(this.download_url);
        dest.writeList(this.share_list);
    }

    /**
     * Field initializers run before this body, and the read values then replace them. So a null
     * invite_instructions that was parcelled comes back null, not empty.
     */
    protected MainPageShareRoot(Parcel in) {
        this.instructions = in.readString();
        this.invite_instructions = in.readString();
        this.download_url = in.readString();
        // A fresh list is created first because readList fills an existing list. The class loader
        // lets it rebuild the MainPageShareInfo items.
        this.share_list = new ArrayList<>();
        in.readList(this.share_list, MainPageShareInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<MainPageShareRoot> CREATOR = new Parcelable.Creator<MainPageShareRoot>() {
        public MainPageShareRoot createFromParcel(Parcel source) {
            return new MainPageShareRoot(source);
        }

        @Override
        public MainPageShareRoot[] newArray(int size) {
            return new MainPageShareRoot[size];
        }
    };
}
