/*
 * One user entry from a profile response, with a conversion into the app's account UserModel.
 */
package com.wellara.trivia.profile.entity;

import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class UserWrapperModel extends BaseModel implements ProguardKeep {

    public int uid;//用户的uid
    public int sex;//性别
    public String portrait;//头像
    public String nick;//名字

    /**
     * Builds a new UserModel on every call and copies only uid, sex, portrait and nick, so later
     * edits to one object do not reach the other.
     */
    public UserModel getUserModel() {
        UserModel model = new UserModel();
        model.uid = this.uid;
        model.sex = this.sex;
        model.portrait = this.portrait;
        model.nick = this.nick;
        return model;
    }
}
