package cn.xiaoneng.utils.rom;

import android.os.Build;

/**
 * 判断手机厂商 ROM, 例如 check("VIVO")。
 */
public class RomUtils {

    /**
     * True when the manufacturer or brand equals the name, ignoring case.
     */
    public static boolean check(String rom) {
        if (rom == null) {
            return false;
        }
        return rom.equalsIgnoreCase(Build.MANUFACTURER) || rom.equalsIgnoreCase(Build.BRAND);
    }
}
