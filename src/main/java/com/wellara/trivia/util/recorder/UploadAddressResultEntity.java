/*
 * Parsed address reply. Gson fills response from the JSON "response" array, and LogUploader goes
 * on only when isSuccess holds and the list is non-empty.
 */
package com.wellara.trivia.util.recorder;

import com.google.gson.annotations.SerializedName;
import com.wellara.trivia.network.BaseModel;

import java.util.ArrayList;

public class UploadAddressResultEntity extends BaseModel {
    private static final long serialVersionUID = -1L;

    @SerializedName("response")
    public ArrayList<UploadAddressEntity> response = new ArrayList<UploadAddressEntity>();
}
