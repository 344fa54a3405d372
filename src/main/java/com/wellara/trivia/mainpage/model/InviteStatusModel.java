package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

/**
 * 邀请状态model
 */
public class InviteStatusModel extends BaseModel implements ProguardKeep {
    public int is_binded; //是否绑定	0 没绑定 1 已绑定
    public int has_sub; //是否可以填写邀请码
    public PopInfo pop_info; //绑定成功 弹出层
    public PopInfo sub_pop; //填写邀请码 弹出层


    /**
     * Popup content, used for both the post-binding popup and the enter-code popup.
     */
    public static class PopInfo implements ProguardKeep {
        public String title;
        public String tip;
        public int invite_flag; //是否分享了邀请注册 0 未分享 1 已分享

    }
}
