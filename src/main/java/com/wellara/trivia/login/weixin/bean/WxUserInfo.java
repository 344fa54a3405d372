/*
 * Serializable holder for a user's profile fields, token fields and an error code and message,
 * with no logic of its own.
 */
package com.wellara.trivia.login.weixin.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WxUserInfo implements Serializable{

    /**
     * Fixed version id for Java serialization.
     */
    private static final long serialVersionUID = 1L;
    public String access_token;
    public String country;
    public String nickname;
    public String openid;
    public String province;
    public String refresh_token;
    public int sex;
    public String unionid;
    public String headimgurl;
    public ArrayList<String> privilege;
    public String city;
    public long expires_in;

    public String errcode;
    public String errmsg;

}
