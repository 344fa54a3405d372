/*
 * Holds a title and a subtitle; HqTextModel nests it under content.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqTextContentModel extends BaseModel {
    public String title;
    public String subtitle;
}
