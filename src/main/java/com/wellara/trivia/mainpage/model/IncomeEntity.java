/*
 * Carries income figures, five doubles and two strings. It is Parcelable, so it can pass between
 * Android components by writing and reading these fields in one fixed order.
 */
package com.wellara.trivia.mainpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.trivia.network.BaseModel;

public class IncomeEntity extends BaseModel implements Parcelable {


    public double total;
    public double remain;
    public double share;
    public double more;
    public double by_self;
    public String by_mj;
    public String by_ddz;

    public IncomeEntity() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, since a Parcel stores no field
        // names. A new field has to go in at the same position in both.
        dest.writeDouble(this.total);
        dest.writeDouble(this.remain);
        dest.writeDouble(this.share);
        dest.writeDouble(this.more);
        dest.writeDouble(this.by_self);
        dest.writeString(this.by_mj);
        dest.writeString(this.by_ddz);
    }

    protected IncomeEntity(Parcel in) {
        this.total = in.readDouble();
        this.remain = in.readDouble();
        this.share = in.readDouble();
        this.more = in.readDouble();
        this.by_self = in.readDouble();
        this.by_mj = in.readString();
        this.by_ddz = in.readString();
    }

    public static final Creator<IncomeEntity> CREATOR = new Creator<IncomeEntity>() {
        public IncomeEntity createFromParcel(Parcel source) {
            return new IncomeEntity(source);
        }

        @Override
        public IncomeEntity[] newArray(int size) {
            return new IncomeEntity[size];
        }
    };
}
