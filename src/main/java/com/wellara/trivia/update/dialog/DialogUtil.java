/*
 * Builds and shows the update prompts: a one-button dialog that back and outside touches cannot
 * dismiss, a two-button InkeAlertDialog that outside touches can dismiss, and an image crop dialog
 * for a local file. Both prompt builders do nothing for a null context and swallow exceptions from
 * show, so callers get no signal when a dialog fails to appear.
 */
package com.wellara.trivia.update.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;

import com.wellara.trivia.profile.dialog.crop.CropUriDataDialog;
import com.quavatro.ingkee.base.ui.dialog.InkeDialogOneButton;

import java.io.File;

/**
 * 升级对话框工具类
 */
public class DialogUtil {

    public static void showOneButtonDialog(Context context, String title, String desc, String confirmText,
                                           final InkeDialogOneButton.OnConfirmListener listener) {
        if (context != null) {
            InkeDialogOneButton dialog = new InkeDialogOneButton(context);
            dialog.setTitleText(title);
            dialog.setContentText(desc);
            dialog.setButtonText(confirmText);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnConfirmListener(listener);
            // With back and outside touch both disabled, the dialog closes only through code such
            // as the confirm listener calling dismiss.
            dialog.setOnKeyListener(BACK_KEY_LISTENER); //不支持back按键消失
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showTwoButtonDialog(Context context, String title, String desc,
                                           String cancelText, String confirmText, final InkeAlertDialog.ButtonListener listener) {
        // Outside touches close this variant, and showAlertDialog keeps the close icon hidden.
        showAlertDialog(context, title, desc, true, cancelText, confirmText, listener);
    }

    public static void showAlertDialog(Context context, String title, String desc, boolean touchOutside,
                                       String leftText, String rightText, final InkeAlertDialog.ButtonListener listener) {
        if (context != null) {
            InkeAlertDialog dialog = new InkeAlertDialog(context);
            dialog.setTitle(title);
            dialog.setContent(desc);
            dialog.setLeftText(leftText);
            dialog.setRightText(rightText);
            dialog.setOnBtnClickListener(listener);

            // Hidden so the user must pick a button, or tap outside when that is allowed.
            dialog.setCloseVisible(false);
            dialog.setCanceledOnTouchOutside(touchOutside);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开裁剪弹窗
     */
    public static void showCropDialog(Context context, File file, int eCoverType) {
        showCropDialogWithScale(context, file, eCoverType, 1f);
    }

    /**
     * 打开裁剪弹窗
     */
    public static void showCropDialogWithScale(Context context, File file, int eCoverType, float fScaleRatio) {
        CropUriDataDialog picdialog = new CropUriDataDialog(context);
        picdialog.setCoverType(eCoverType);

        picdialog.setImageUri(Uri.fromFile(file));
        picdialog.show();

    }

    /**
     * Consumes back-key events whose repeat count is zero, which covers both the down and the up
     * of a single press; returning false for anything else lets it through to the dialog.
     */
    public static final DialogInterface.OnKeyListener BACK_KEY_LISTENER = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

}
