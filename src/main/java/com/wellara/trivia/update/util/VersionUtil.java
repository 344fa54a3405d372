/*
 * Converts version text into integers: parseVersion packs up to four dot-separated numeric parts,
 * and toVersionCode right-pads a short digit string.
 */
package com.wellara.trivia.update.util;

import com.wellara.trivia.util.ChannelConfig;

import java.util.regex.Pattern;

public class VersionUtil {
    /**
     * 获取版本号
     *
     * @param versionInfo 版本信息
     * @return 版本号
     */
    public static int parseVersion(String versionInfo) {

        String patternStr = "[^0-9]";//要去除的字符串，只留下数字
        Pattern pattern = Pattern.compile(patternStr);
        // Each dot-separated part gets two digits, so 1.10 comes after 1.9.
        String[] parts = versionInfo.split("\\.");
        int versionCode = 0;
        // Always four rounds, so missing parts count as zero and extra parts are dropped: "1.10.2"
        // gives 1, 110, 11002, then 1100200.
        for (int i = 0; i < 4; i++) {
            // Non-digits are stripped first, so "2-beta" reads as 2.
            String part = i < parts.length ? pattern.matcher(parts[i]).replaceAll("").trim() : "";
            versionCode = versionCode * 100 + (part.isEmpty() ? 0 : Integer.valueOf(part));
        }
        return versionCode;
    }


    public static int toVersionCode(String versionName) {
        // Integer.valueOf throws NumberFormatException for any non-digit text. Lengths 1 to 3 are
        // scaled to four digits: "5" gives 5000, "12" gives 1200, "123" gives 1230, and four or
        // more digits pass through unchanged.
        int versionCode = versionName.isEmpty() ? 0 : Integer.valueOf(versionName);
        switch (versionName.length()) {
            case 0:
                versionCode = 0;
                break;
            case 1:
                versionCode = versionCode * 1000;
                break;
            case 2:
                versionCode = versionCode * 100;
                break;
            case 3:
                versionCode = versionCode * 10;
                break;
        }
        return versionCode;
    }

    /**
     * 获取当前的版本号
     *
     * @return 当前版本号
     */
    public static int getCurrentVersionCode() {
        return VersionUtil.parseVersion(ChannelConfig.getClientVersion());
    }

}
