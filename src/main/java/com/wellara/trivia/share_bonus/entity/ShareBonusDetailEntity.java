/*
 * Aggregates one page of the share-bonus detail response: header stats, the list of friend
 * entries, intro texts for the two relation levels, a tip and paging data. The whole tree is
 * parcelable: nested entities go through writeParcelable and the list through writeTypedList. The
 * constructor reads the fields back in the same order as they are written, starting with details
 * rather than stats.
 */
package com.wellara.trivia.share_bonus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.List;

public class ShareBonusDetailEntity extends BaseModel implements Parcelable, ProguardKeep {

	/**
	 * 头部部分
	 */
	public BonusHeaderInfoEntity stats;
	/**
	 * 好友列表
	 */
	public List<BonusLowerInfoEntity> details;
	/**
	 * 好友的关系
	 */
	public RelationIntroEntity child_intro;
	public RelationIntroEntity grand_intro;
	/*
	提示文案
	 */
	public String tip_content;

	/**
	 * 分页
	 */
	public int has_more;
	public String paging;

	public ShareBonusDetailEntity() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.details);
		dest.writeParcelable(this.stats, flags);
		dest.writeParcelable(this.child_intro, flags);
		dest.writeParcelable(this.grand_intro, flags);
		dest.writeString(this.tip_content);
		dest.writeInt(this.has_more);
		dest.writeString(this.paging);
	}

	protected ShareBonusDetailEntity(Parcel in) {
		// createTypedArrayList pairs with writeTypedList and uses BonusLowerInfoEntity.CREATOR
		// directly, so the list items need no class loader. A null list written there reads back
		// as null.
		this.details = in.createTypedArrayList(BonusLowerInfoEntity.CREATOR);
		this.stats = in.readParcelable(BonusHeaderInfoEntity.class.getClassLoader());
		this.child_intro = in.readParcelable(RelationIntroEntity.class.getClassLoader());
		this.grand_intro = in.readParcelable(RelationIntroEntity.class.getClassLoader());
		this.tip_content = in.readString();
		this.has_more = in.readInt();
		this.paging = in.readString();
	}

	public static final Parcelable.Creator<ShareBonusDetailEntity> CREATOR = new Parcelable.Creator<ShareBonusDetailEntity>() {
		@Override
		public ShareBonusDetailEntity createFromParcel(Parcel source) {
			return new ShareBonusDetailEntity(source);
		}

		@Override
		public ShareBonusDetailEntity[] newArray(int size) {
			return new ShareBonusDetailEntity[size];
		}
	};
}
