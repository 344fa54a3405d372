/*
 * Dialog that shows its WinnerView together with itself. On dismiss, it removes every callback and
 * message queued on its main-thread handler.
 */
package com.wellara.trivia.winners;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

public class WinnerDialog extends CommonDialog {

    private Handler handler = new Handler(Looper.getMainLooper());

    private WinnerView winnerView;

    @Override
    public void show() {
        super.show();
        winnerView.show();

    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    protected WinnerDialog() {
        super(null);
    }

}
