/*
 * Declares no fields; it has only BaseModel's members and a fixed serial version.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqOverModel extends BaseModel{

    private static final long serialVersionUID = 1L;

}
