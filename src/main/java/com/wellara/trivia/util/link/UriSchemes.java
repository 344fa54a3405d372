/*
 * Classifies a string by its URI scheme; empty input and parse failures both give false.
 */
package com.wellara.trivia.util.link;

import android.net.Uri;
import android.text.TextUtils;

public class UriSchemes {

    public static boolean isHttpUrl(String uri) {
        try {
            if (!TextUtils.isEmpty(uri)) {
                String scheme = Uri.parse(uri).getScheme();
                if (!TextUtils.isEmpty(scheme) && (scheme.equals("http") || scheme.equals("https"))) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isTriviaUrl(String uri) {
        try {
            if (!TextUtils.isEmpty(uri)) {
                String scheme = Uri.parse(uri).getScheme();
                // Only the exact lowercase scheme "trivia" matches.
                if (!TextUtils.isEmpty(scheme) && (scheme.equals("trivia"))) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
