/*
 * Response model where Gson maps the JSON "response" array into upload addresses; the list starts
 * empty rather than null.
 */
package com.wellara.trivia.util.log;

import com.google.gson.annotations.SerializedName;
import com.wellara.trivia.network.BaseModel;

import java.util.ArrayList;

public class UploadAddressListModel extends BaseModel
{

    private static final long serialVersionUID = -1L;

    @SerializedName("response")
    public ArrayList<UploadAddressModel> response = new ArrayList<UploadAddressModel>();
}
