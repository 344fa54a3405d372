/*
 * Holds one server entry, a url and key pair, mapped from the JSON keys "url" and "key" by Gson.
 * Equality compares both fields with null checks. The hash uses only key, which still agrees with
 * equals because equal objects share their key.
 */
package com.wellara.trivia.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class ServerUrlModel implements ProguardKeep {
    @SerializedName("url")
    public String url = "";

    @SerializedName("key")
    public String key = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerUrlModel that = (ServerUrlModel) o;

        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return key != null ? key.equals(that.key) : that.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServerUrlModel{" +
                "url='" + url + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
