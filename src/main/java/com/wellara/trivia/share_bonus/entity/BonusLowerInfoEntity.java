/*
 * Describes one entry in the friend bonus list: a time string, a reward, the related UserModel and
 * a friend count, parcelable for passing between Android components. The parcel order differs from
 * the field declaration order: it is reward, time, user, friends. The constructor reads the values
 * back in that same order.
 */
package com.wellara.trivia.share_bonus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class BonusLowerInfoEntity extends BaseModel implements Parcelable, ProguardKeep {

	public String time;

	public float reward;

	public UserModel user;

	public int friends;

	public BonusLowerInfoEntity() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.reward);
		dest.writeString(this.time);
		dest.writeParcelable(this.user, flags);
		dest.writeInt(this.friends);
	}

	protected BonusLowerInfoEntity(Parcel in) {
		this.reward = in.readFloat();
		this.time = in.readString();
		// The user is read with UserModel's class loader so the nested parcelable can be rebuilt.
		// A null user written by writeParcelable comes back as null.
		this.user = in.readParcelable(UserModel.class.getClassLoader());
		this.friends = in.readInt();
	}

	public static final Parcelable.Creator<BonusLowerInfoEntity> CREATOR = new Parcelable.Creator<BonusLowerInfoEntity>() {
		@Override
		public BonusLowerInfoEntity createFromParcel(Parcel source) {
			return new BonusLowerInfoEntity(source);
		}

		@Override
		public BonusLowerInfoEntity[] newArray(int size) {
			return new BonusLowerInfoEntity[size];
		}
	};
}
