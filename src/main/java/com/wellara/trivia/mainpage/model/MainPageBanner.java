/*
 * Holds one banner's title, link and image strings as public fields.
 */
package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.network.BaseModel;

public class MainPageBanner extends BaseModel {
    public String title;
    public String link;
    public String image;
}
