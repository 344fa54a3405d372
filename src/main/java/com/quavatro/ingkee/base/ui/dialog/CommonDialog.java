/*
 * Dialog base whose only set-up is removing the title bar, done in both constructors.
 */
package com.quavatro.ingkee.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 对话框基类：无标题栏，本身就是 View.OnClickListener，子类可 setOnClickListener(this) 并覆盖 onClick。
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    public CommonDialog(Context context) {
        super(context);
        // requestWindowFeature must be called before any content view is set, so it runs here,
        // ahead of any setContentView by subclasses.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 默认不处理点击。
     */
    @Override
    public void onClick(View v) {
    }
}
