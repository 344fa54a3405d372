/*
 * Describes one hall content node: a type string plus optional banners, game entries, a live
 * session and revive-card and rank values. HallBannerView reads its banners list.
 */
package com.wellara.trivia.mainpage.hall.model;

import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.network.BaseModel;

import java.util.List;

public class HallCardItem extends BaseModel {

    public String node_type;

    public int revive_cards;
    public String rank;

    public List<TickerItem> banners;

    public List<GameInfo> game_info;

    public LiveModel play_info;

}
