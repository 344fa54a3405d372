/*
 * Holds the WeChat binding reply: an integer status, which is zero unless the response sets it,
 * and the bound account's nickname and portrait.
 */
package com.wellara.trivia.withdraw.entity;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class BindWechatStatusModel extends BaseModel {

    public int bind_status = 0;
    public WechatInfoModel info;

    public static class WechatInfoModel implements ProguardKeep {
        public String nick;
        public String portrait;
    }
}
