/*
 * Chooses between two launcher icon drawables based on the device brand and a build switch.
 */
package com.wellara.trivia.update.util;

import android.support.annotation.DrawableRes;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.utils.android.DeviceEnv;

public class LauncherIconUtil {

    /**
     * Computed once at class load; Locale.ROOT keeps upper-casing independent of the user's
     * language, and the contains checks below match any brand string that includes these words.
     */
    static String brand = android.os.Build.BRAND.toUpperCase(java.util.Locale.ROOT);
    static boolean isHuawei = brand.contains("HUAWEI");
    static boolean isHonor = brand.contains("HONOR");
    static boolean isOppo = brand.contains("OPPO");
    static boolean isVivo = brand.contains("VIVO");
    static boolean isSamsung = brand.contains("SAMSUNG");
    static boolean isNubia = brand.contains("NUBIA");

    /**
     * 判断是否是需要的特殊的手机，在需要时，判断启动图标
     */
    private static boolean isSpecialBrand() {
        // Brand matches count only while DeviceEnv.BRAND_ICON_ENABLED is true.
        return DeviceEnv.BRAND_ICON_ENABLED && (isNubia || isHuawei || isHonor || isOppo || isVivo || isSamsung);
    }

    /**
     * 是否是需要特殊的手机，若是，则取special，否则取normal
     * @param normal 普遍的图标
     * @param special 特殊的图标
     * @return 图标ID
     */
    @DrawableRes
    public static int pickIcon(@DrawableRes int normal, @DrawableRes int special) {
        return isSpecialBrand() ? special : normal;
    }

    /**
     * 通用的logo图标
     */
    @DrawableRes
    public static int getLauncherIcon() {
        // Both arguments are the same drawable, so the brand check does not change the result.
        return pickIcon(R.drawable.ic_launcher, R.drawable.ic_launcher);
    }
}
