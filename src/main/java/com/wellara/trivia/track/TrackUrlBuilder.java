/*
 * Builds the track upload URL with query parameters from NetworkConfig's atom params, supplies no
 * header map (null), and reports request type 4.
 */
package com.wellara.trivia.track;

import com.wellara.trivia.network.builder.InkeWithNoHTTPDNSURLBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackUrlBuilder extends InkeWithNoHTTPDNSURLBuilder{
    @Override
    protected Map<String, String> getAtomParamsMap() {
        return com.wellara.trivia.network.config.NetworkConfig.getInstance().getAtomParams();
    }

    @Override
    protected LinkedHashMap<String, String> getAtomHeaderMap(String contentType) {
        return null;
    }

    @Override
    public byte getReqType() {
        return 4;
    }
}
