/*
 * Wraps a single HqReplayResultModel under result; loadReplayResult delivers this type.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqReplayResultMessageModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public HqReplayResultModel result;//存放result的返回值
}
