/*
 * Wraps a list of MainPageBanner entries under the banners field.
 */
package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.network.BaseModel;

import java.util.List;

public class MainPageBannerInfo extends BaseModel {
    public List<MainPageBanner> banners;
}
