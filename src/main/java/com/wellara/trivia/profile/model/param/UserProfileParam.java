/*
 * Request parameter for a profile lookup. The ApiPath annotation ties it to the MEDUSA_INFO URL
 * key and the default URL builder.
 */
package com.wellara.trivia.profile.model.param;

import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.annotation.RequestAnnotations;
import com.quavatro.ingkee.network.http.param.IParamEntity;

@RequestAnnotations.ApiPath(urlKey = "MEDUSA_INFO", builder = InkeDefaultURLBuilder.class)
public class UserProfileParam implements IParamEntity {
    public int uids;

    public UserProfileParam() {
    }
}
