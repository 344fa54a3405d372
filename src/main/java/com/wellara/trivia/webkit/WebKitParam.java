/*
 * Parcelable holder for the web page address handed to WebActivity. writeToParcel and the Parcel
 * constructor handle url and token in the same order. setToken stores the address produced by
 * NetworkConfig.buildUrl, and getToken is what WebActivity loads.
 */
package com.wellara.trivia.webkit;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.trivia.network.config.NetworkConfig;

public class WebKitParam implements Parcelable {
    private String url;
    private String token;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor, or the fields swap.
        dest.writeString(this.url);
        dest.writeString(this.token);
    }

    public WebKitParam() {
    }

    protected WebKitParam(Parcel in) {
        this.url = in.readString();
        this.token = in.readString();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setToken(String token) {
        // The stored token is buildUrl's result, not the raw argument.
        token = NetworkConfig.getInstance().buildUrl(token);
        this.token =token;
    }

    public String getToken() {
        return token;
    }

    public static final Parcelable.Creator<WebKitParam> CREATOR = new Parcelable.Creator<WebKitParam>() {
        @Override
        public WebKitParam createFromParcel(Parcel source) {
            return new WebKitParam(source);
        }

        @Override
        public WebKitParam[] newArray(int size) {
            return new WebKitParam[size];
        }
    };
}
