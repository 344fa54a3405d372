/*
 * Response model carrying the list of ranking entries alongside the common base response fields.
 */
package com.wellara.trivia.rank.entity;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.List;

public class RankListModel extends BaseModel implements ProguardKeep {

	public List<RankItemModel> rank_list;
}
