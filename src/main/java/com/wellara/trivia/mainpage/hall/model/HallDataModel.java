/*
 * Wraps a list of hall content nodes, each one a HallCardItem.
 */
package com.wellara.trivia.mainpage.hall.model;

import com.wellara.trivia.network.BaseModel;

import java.util.List;

public class HallDataModel extends BaseModel {

    public List<HallCardItem> content_nodes;
}
