/*
 * Common reply fields; isSuccess treats a dm_error of exactly 0 as success and any other value as
 * failure.
 */
package com.wellara.trivia.network;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class BaseModel implements ProguardKeep {
    // 数据 错误数据 0为正常
    @SerializedName("dm_error")
    public int dm_error;
    // 返回的错误信息
    @SerializedName("error_msg")
    public String error_msg;

    public boolean isSuccess() {
        return dm_error == 0;
    }
}
