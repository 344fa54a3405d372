/*
 * Holds the title, content text and icon image string for one relation level, and parcels them as
 * three strings in the order title, content, icon. ShareBonusDetailEntity nests two of these, one
 * per level, and BonusNoneGainView binds their fields to its text views and image.
 */
package com.wellara.trivia.share_bonus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class RelationIntroEntity extends BaseModel implements Parcelable, ProguardKeep {

	public String title;
	public String content;
	public String icon;

	public RelationIntroEntity() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.icon);
	}

	protected RelationIntroEntity(Parcel in) {
		this.title = in.readString();
		this.content = in.readString();
		this.icon = in.readString();
	}

	public static final Parcelable.Creator<RelationIntroEntity> CREATOR = new Parcelable.Creator<RelationIntroEntity>() {
		@Override
		public RelationIntroEntity createFromParcel(Parcel source) {
			return new RelationIntroEntity(source);
		}

		@Override
		public RelationIntroEntity[] newArray(int size) {
			return new RelationIntroEntity[size];
		}
	};
}
