/*
 * Edit text that can show a clear icon at its right edge while it has focus and holds text, and
 * empties itself when touched on that icon. The icon is used only once showClear is on, set
 * directly or through setEnabled. After that, the focus handler and a text watcher add or remove
 * the icon, and the touch handler checks that the icon is present before clearing.
 */
package com.wellara.trivia.login.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.wellara.trivia.R;

public class InkeEditText extends EditText {

    private Drawable clearIcon;
    private boolean showClear = false;

    private ClearTextWatcher clearTextWatcher;

    public InkeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the icon and watcher are not created, so the clear feature stays
        // inactive there.
        if (!isInEditMode()) {
            Context appContext = context.getApplicationContext();
            Resources resources = appContext.getResources();
            clearIcon = resources.getDrawable(R.drawable.icon_cancel);
            clearTextWatcher = new ClearTextWatcher();
            addTextChangedListener(clearTextWatcher);
        }

    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            if (showClear) {
                updateClearIcon();
            }
        } else {
            if (showClear) {
                hideClearIcon();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Checking the compound drawable makes the icon's area behave as normal text while the
        // icon is hidden.
        if (showClear && getCompoundDrawables()[2] == clearIcon) {
            int x = (int) event.getX();
            // The hit zone is the icon's intrinsic width left of the right padding. For example,
            // width 600, padding 20 and a 48 px icon clear the text for any touch action at x 532
            // or more.
            if (x >= getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    public void setShowClear(boolean showClear) {
        this.showClear = showClear;
    }

    protected void updateClearIcon() {
        // An empty field never shows the icon, so clearing the text also removes it through the
        // watcher.
        if (getText().toString().length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setMaxLength(int maxLength) {
        // Replaces all existing input filters with a single length limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    protected void hideClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also turns off showClear, so touches on a disabled field never clear it.
        setShowClear(enabled);
        super.setEnabled(enabled);
    }

    /**
     * This is textWatcher to judge whether the text of the edit text is empty
     * In order to show the clear icon when the text changed
     */
    private class ClearTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {

            if (showClear) {
                if (hasFocus()) {
                    updateClearIcon();
                } else {
                    hideClearIcon();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (showClear) {
                updateClearIcon();
            }
        }
    }
}
