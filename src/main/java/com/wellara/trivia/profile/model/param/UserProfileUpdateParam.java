/*
 * Request parameter for a profile update. It shares the MEDUSA_INFO URL key with the lookup
 * parameter, and the shown callers fill only uid plus the fields they change.
 */
package com.wellara.trivia.profile.model.param;

import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.annotation.RequestAnnotations;
import com.quavatro.ingkee.network.http.param.IParamEntity;

@RequestAnnotations.ApiPath(urlKey = "MEDUSA_INFO", builder = InkeDefaultURLBuilder.class)
public class UserProfileUpdateParam implements IParamEntity {

    //更新用户信息
    public int uid;
    public int sex;
    public String nick;//用户昵称
    public String portrait;//头像地址

    public UserProfileUpdateParam() {
    }
}
