/*
 * Groups a game id and type tag with a list of HqControlActionModel actions; the list is null when
 * unset.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

import java.util.List;

public class HqControlModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public String game_id;
    public String tp;
    public List<HqControlActionModel> actions;
}
