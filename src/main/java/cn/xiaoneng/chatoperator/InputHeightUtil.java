/*
 * Measures and caches the soft keyboard height as the gap between the screen height and the bottom
 * of the activity's visible window frame. getInputHeight checks a static field, then
 * SharedPreferences, then measures, storing only positive results, and falls back to a default
 * height when none is known.
 */
package cn.xiaoneng.chatoperator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.xiaoneng.utils.common.XNUIUtils;

public class InputHeightUtil {

    private static final String SP_NAME = "Input";
    private static final String SP_KEY = "InputHeight";

    private static int sInputHeight;

    //键盘是否弹出（可见区域底部低于屏幕高度的80%即视为弹出）
    public static boolean isSoftInputOnShow(Activity act) {
        if (act == null) {
            return false;
        }
        // Example: a 2000 px screen with a visible bottom of 1200 px gives 1200 < 1600, so the
        // keyboard counts as shown; a null activity returns false.
        return calcShrankBottomHeight(act) < calcScreenHeight(act) * 0.8f;
    }

    //键盘高度
    public static int getInputHeight(Activity act) {
        // Lookup is skipped once a positive height sits in the static field, so later calls do not
        // re-measure.
        if (sInputHeight <= 0 && act != null) {
            // 取缓存
            sInputHeight = getInputHeightFromSP(act.getApplicationContext());
            // 算输入键盘高度
            if (sInputHeight <= 0) {
                sInputHeight = calcInputHeight(act);
                if (sInputHeight > 0) {
                    setInputHeightToSP(act.getApplicationContext(), sInputHeight);
                }
            }
        }

        // Negatives are clamped to 0 so the default applies; the default is 400 dp converted to
        // pixels, or 820 px when no activity is given.
        sInputHeight = Math.max(sInputHeight, 0);
        int defaultHeight = act != null ?  XNUIUtils.dip2px(act.getApplicationContext(), 400) : 820;
        return sInputHeight == 0 ? defaultHeight : sInputHeight;
    }

    private static int getInputHeightFromSP(@NonNull Context act) {
        return act.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(SP_KEY, 0);
    }

    private static void setInputHeightToSP(@NonNull Context context, int inputHeight) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(SP_KEY, inputHeight).apply();
    }

    private static int calcInputHeight(@NonNull Activity act) {
        int screenH = calcScreenHeight(act);
        int shrankBottomH = calcShrankBottomHeight(act);
        // Example: a 2000 px screen minus a visible bottom of 1200 px gives 800 px; a result of 0
        // or less is not persisted, so the next call measures again.
        return screenH - shrankBottomH;
    }

    private static int calcScreenHeight(@NonNull Activity act) {
        WindowManager wm = (WindowManager) act.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    private static int calcShrankBottomHeight(@NonNull Activity act) {
        Rect outRect = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.bottom;
    }
}
