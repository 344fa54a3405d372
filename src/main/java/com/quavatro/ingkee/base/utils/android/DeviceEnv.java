package com.quavatro.ingkee.base.utils.android;

public final class DeviceEnv {

    /**
     * Whether brand-specific launcher icons (LauncherIconUtil) are used at all.
     */
    public static final boolean BRAND_ICON_ENABLED = true;

    private DeviceEnv() {
    }
}
