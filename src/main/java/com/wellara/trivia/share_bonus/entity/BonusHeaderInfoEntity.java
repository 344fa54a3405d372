/*
 * Holds the summary figures of a bonus page (a text, a reward amount and two friend counts) and
 * flattens them into an Android Parcel. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: content, reward, child_num, grand_num. CREATOR rebuilds instances
 * through that constructor.
 */
package com.wellara.trivia.share_bonus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class BonusHeaderInfoEntity extends BaseModel implements Parcelable, ProguardKeep {

	public String content;
	/**
	 * 收益
	 */
	public float reward;
	/**
	 * 好友的数量
	 */
	public int child_num;
	/**
	 * 好友2 的数量
	 */
	public int grand_num;

	public BonusHeaderInfoEntity() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.content);
		dest.writeFloat(this.reward);
		dest.writeInt(this.child_num);
		dest.writeInt(this.grand_num);
	}

	/**
	 * Reads values in exactly the order writeToParcel wrote them. Reordering either side would
	 * shift every later value; for example, reward would be read from the bytes of another field.
	 */
	protected BonusHeaderInfoEntity(Parcel in) {
		this.content = in.readString();
		this.reward = in.readFloat();
		this.child_num = in.readInt();
		this.grand_num = in.readInt();
	}

	public static final Parcelable.Creator<BonusHeaderInfoEntity> CREATOR = new Parcelable.Creator<BonusHeaderInfoEntity>() {
		@Override
		public BonusHeaderInfoEntity createFromParcel(Parcel source) {
			return new BonusHeaderInfoEntity(source);
		}

		@Override
		public BonusHeaderInfoEntity[] newArray(int size) {
			return new BonusHeaderInfoEntity[size];
		}
	};
}
