/*
 * Profile-lookup response holding a list of user entries; the shown callers read only the first
 * entry.
 */
package com.wellara.trivia.profile.entity;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.List;

public class UserProfileModel extends BaseModel implements ProguardKeep {
    public List<UserWrapperModel> infos;
}
