/*
 * Carries a single rule text and parcels it as one string, so the write and read sides stay in
 * step with no ordering concern. CREATOR builds instances from a Parcel through the protected
 * constructor.
 */
package com.wellara.trivia.share_bonus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class BonusRuleEntity extends BaseModel implements Parcelable, ProguardKeep {

	public String rule;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.rule);
	}

	public BonusRuleEntity() {
	}

	protected BonusRuleEntity(Parcel in) {
		this.rule = in.readString();
	}

	public static final Parcelable.Creator<BonusRuleEntity> CREATOR = new Parcelable.Creator<BonusRuleEntity>() {
		@Override
		public BonusRuleEntity createFromParcel(Parcel source) {
			return new BonusRuleEntity(source);
		}

		@Override
		public BonusRuleEntity[] newArray(int size) {
			return new BonusRuleEntity[size];
		}
	};
}
