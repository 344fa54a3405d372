/*
 * Holds one ranking entry: a float reward paired with the ranked user's account info.
 */
package com.wellara.trivia.rank.entity;

import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class RankItemModel implements ProguardKeep {

	public float reward;
	public UserModel user_info;
}
