/*
 * Plain data holder extending BaseModel; isFirst_login is a bean-style getter over the public
 * first_login field.
 */
package com.wellara.trivia.user.account;

import com.wellara.trivia.network.BaseModel;

/**
 * 登录结果：uid、session，以及是否首次登录
 */
public class LoginResultModel extends BaseModel {

    public int uid;
    public String session;
    public boolean first_login;

    public boolean isFirst_login() {
        return first_login;
    }
}
