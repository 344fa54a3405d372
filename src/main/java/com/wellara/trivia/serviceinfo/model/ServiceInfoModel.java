/*
 * Carries a service-info response on top of the error fields inherited from BaseModel. It holds
 * the "md5" and "logid" strings, the "switch" list of SwitchModel entries and the "server" list of
 * ServerUrlModel entries.
 */
package com.wellara.trivia.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.Collections;
import java.util.List;

public class ServiceInfoModel extends BaseModel implements ProguardKeep {

    @SerializedName("md5")
    public String md5 = "";

    @SerializedName("logid")
    public String logId = "";

    /**
     * Starts as Collections.emptyList(), which is immutable, so adding to it throws. Gson keeps
     * this default when the key is absent, because the class has a no-argument constructor, and
     * replaces it when the key is present.
     */
    @SerializedName("switch")
    public List<SwitchModel> switchs = Collections.emptyList();

    @SerializedName("server")
    public List<ServerUrlModel> servers = Collections.emptyList();

    @Override
    public String toString() {
        return "ServiceInfoModel{" +
                "md5='" + md5 + '\'' +
                ", logId='" + logId + '\'' +
                ", dm_error=" + dm_error +
                ", switchs=" + switchs +
                ", error_msg='" + error_msg + '\'' +
                ", servers=" + servers +
                '}';
    }
}
