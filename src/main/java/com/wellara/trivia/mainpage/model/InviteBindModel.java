/*
 * Holds a bind result flag, a revivals count and a text string.
 */
package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.network.BaseModel;

public class InviteBindModel extends BaseModel {

    public int bind_success;
    public int revivals;
    public String text;
}
