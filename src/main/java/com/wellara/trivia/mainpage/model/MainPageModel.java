/*
 * Wraps the main page payload, a MainPageModelRoot, under the content field.
 */
package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.network.BaseModel;

public class MainPageModel extends BaseModel {
    public MainPageModelRoot content;
}
