/*
 * Returns a one-entry extra parameter map only for URLs that start with "https", and null for
 * null, empty or non-HTTPS strings, so callers must handle null.
 */
package com.wellara.trivia.network.builder;

import com.quavatro.ingkee.base.utils.text.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpsParamsHelper {
    static Map<String, String> buildHttpsParams(String str) {
        HashMap hashMap = null;
        if (StringUtils.isEmpty((CharSequence) str) || !isHttpsUrl(str)) {
            return null;
        }
        hashMap = new HashMap();
        hashMap.put("ast", "1");
        return hashMap;
    }

    static boolean isHttpsUrl(String str) {
        if (StringUtils.isEmpty((CharSequence) str)) {
            return false;
        }
        return str.toLowerCase().startsWith("https");
    }
}
