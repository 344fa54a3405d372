/*
 * Hides or shows the soft keyboard through InputMethodManager. Hiding needs a window token, taken
 * from the activity's focused view or from the given EditText. Showing first makes the EditText
 * focusable and focused so the input method has a target.
 */
package com.wellara.trivia.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void hideKeyboard(Activity activity) {
        try {
            // With no activity or no focused view there is no window token, so nothing happens.
            // Exceptions are printed and swallowed.
            if (activity != null) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboardForView(EditText view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            // Flag 0 hides the keyboard however it was opened. HIDE_NOT_ALWAYS, used above, leaves
            // a keyboard that was shown with SHOW_FORCED visible.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean showKeyboard(Context context, EditText editText) {
        boolean result = false;
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // Returns what showSoftInput reports, or false if any step throws.
            result = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
