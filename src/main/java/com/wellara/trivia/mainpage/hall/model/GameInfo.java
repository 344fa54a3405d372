package com.wellara.trivia.mainpage.hall.model;

import com.wellara.trivia.network.BaseModel;

/**
 * One game entry of a hall game card: title, description, background image and the link it opens.
 */
public class GameInfo extends BaseModel {

    private String title;

    private String desc;

    private String bgimage;

    private String link;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getBgimage() {
        return bgimage;
    }

    public String getLink() {
        return link;
    }
}
