/*
 * Serializable holder for token response fields plus an error code and message; it has no logic.
 */
package com.wellara.trivia.login.weixin.bean;

import java.io.Serializable;

public class AccessTokenBean implements Serializable {

    public String access_token;
    public String scope;
    public long expires_in;
    public String openid;
    public String refresh_token;

    public String errcode;
    public String errmsg;
}
