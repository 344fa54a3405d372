package cn.xiaoneng.utils.common;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cn.xiaoneng.utils.base.GlobalUtilFactory;

/**
 * Looks up the chat window's drawables and colours (the current skin's, which is the app's own
 * resources while no skin pack is loaded).
 */
public class XNThemeManager {

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(GlobalUtilFactory.appContext, resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(GlobalUtilFactory.appContext, resId);
    }

    /**
     * Applies a theme (0 classical, 1 and 2 the skins from assets/skin): reloads the skin in use.
     */
    public void changeTheme(int theme) {
        solid.ren.skinlibrary.loader.a.e().a((solid.ren.skinlibrary.e) null);
    }
}
