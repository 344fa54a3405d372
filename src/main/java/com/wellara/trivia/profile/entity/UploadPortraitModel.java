/*
 * Adds a single url field to BaseModel, so the network layer can map a portrait-upload response
 * into it.
 */
package com.wellara.trivia.profile.entity;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

/**
 * 上传头像结果数据
 */
public class UploadPortraitModel extends BaseModel implements ProguardKeep {

    //上传成功后，获取的头像web地址。
    public String url;

    public UploadPortraitModel() {

    }

}
