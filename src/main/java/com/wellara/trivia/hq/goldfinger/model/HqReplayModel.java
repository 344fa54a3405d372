/*
 * Adds nothing to BaseModel; submitAnswer uses it as its reply type.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqReplayModel extends BaseModel{
}
