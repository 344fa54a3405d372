/*
 * Holds two share bonus amounts, total and more, as doubles.
 */
package com.wellara.trivia.mainpage.hall.model;

import com.wellara.trivia.network.BaseModel;

public class ShareBonusModel extends BaseModel{
    public double total;
    public double more;
}
