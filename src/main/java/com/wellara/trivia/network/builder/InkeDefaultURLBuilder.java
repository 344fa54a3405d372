/*
 * A URL builder that takes its common parameters from the NetworkConfig singleton, adds no extra
 * headers and reports request type 0.
 */
package com.wellara.trivia.network.builder;

import com.wellara.trivia.network.config.NetworkConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class InkeDefaultURLBuilder extends BaseInkeURLBuilder {
    @Override
    protected Map<String, String> getAtomParamsMap() {
        return NetworkConfig.getInstance().getAtomParams();
    }

    @Override
    protected LinkedHashMap<String, String> getAtomHeaderMap(String str) {
        // The argument is ignored and null is returned for every URL.
        return null;
    }

    @Override
    public byte getReqType() {
        return 0;
    }
}
