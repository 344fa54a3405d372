/*
 * Holds the list of splash entries that comes from the splash config request and is saved in the
 * Pickle store. It can also be written to and read from a Parcel.
 */
package com.wellara.trivia.splash.launcher_ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.ArrayList;

/**
 * Model of splash entities.
 */
public class SplashInfoModel implements Parcelable,ProguardKeep {
    public ArrayList<SplashModel> flash_page;

    public SplashInfoModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList and createTypedArrayList with SplashModel.CREATOR keep the entries in
        // order. Order matters because LauncherAdManager uses the first matching entry and the
        // first entry's type.
        dest.writeTypedList(flash_page);
    }


    public static final Parcelable.Creator<SplashInfoModel> CREATOR = new Parcelable.Creator<SplashInfoModel>() {

        @Override
        public SplashInfoModel createFromParcel(Parcel parcel) {
            return new SplashInfoModel(parcel);
        }

        @Override
        public SplashInfoModel[] newArray(int i) {
            return new SplashInfoModel[i];
        }
    };

    protected SplashInfoModel(Parcel in) {
        this.flash_page = in.createTypedArrayList(SplashModel.CREATOR);
    }
}
