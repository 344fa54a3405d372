/*
 * Server reply to the update check, mapped by Gson through the @SerializedName keys: target bundle
 * version and API version, archive download url, the archive's expected md5, and a mode where 2
 * requests installing right after download.
 */
package com.wellara.trivia.rn_update;

import com.google.gson.annotations.SerializedName;
import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

class RnUpdateInfo extends BaseModel implements ProguardKeep {
	@SerializedName(value = "version")
	int version;
	@SerializedName(value = "url")
	String url = "";
	@SerializedName(value = "md5")
	String md5 = "";
	@SerializedName(value = "api_version")
	int api_version;
	@SerializedName(value = "mode")
	int mode;

	@Override
	public String toString() {
		return "RnUpdateInfo{" +
				"version=" + version +
				", url='" + url + '\'' +
				", md5='" + md5 + '\'' +
				", api_version=" + api_version +
				", mode=" + mode +
				'}';
	}
}
