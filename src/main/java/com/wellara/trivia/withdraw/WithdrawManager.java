/*
 * Creates the withdrawal dialog, its presenter and a one-button notice dialog on first use, then
 * reuses them on later calls. show must run before refresh, because refresh goes through the
 * presenter that show creates. Outcomes that the withdrawal dialog reports are shown in the notice
 * dialog on the main thread.
 */
package com.wellara.trivia.withdraw;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.wellara.trivia.util.TypefaceCache;
import com.wellara.trivia.withdraw.dialog.CommonButtonDialog;
import com.wellara.trivia.withdraw.dialog.WithdrawDialog;
import com.wellara.trivia.withdraw.entity.DialogModel;
import com.wellara.trivia.withdraw.model.WithdrawPresenter;

public class WithdrawManager implements WithdrawDialog.OnDialogActionListener {

  private Handler handler = new Handler(Looper.getMainLooper());

  private CommonButtonDialog buttonDialog;

  private WithdrawContract.Presenter presenter;

  private WithdrawDialog dialog;

  private Typeface typeface;

  /**
   * Repeat calls only re-apply the amount text. Nothing is displayed here; the withdrawal dialog
   * shows itself once a successful account status arrives.
   */
  public void show(Activity act, CharSequence amount) {

    if (typeface == null) {
      typeface = TypefaceCache.getInstance().getDinBoldTypeface(act.getAssets());
    }

    if (dialog == null) {
      dialog = new WithdrawDialog(act);
      dialog.setOnDialogActionListener(this);
    }

    dialog.applyFont(amount + "", typeface);

    if (presenter == null) {
      presenter = new WithdrawPresenter(dialog);
    }

    if (buttonDialog == null) {
      buttonDialog = new CommonButtonDialog(act);
    }
  }

  public void refresh() {
    // Throws NullPointerException if show has not been called yet.
    presenter.loadAccountStatus();
  }

  @Override
  public void onDialogAction(final DialogModel model) {
    // Posting to the main looper lets this callback arrive from any thread before views are
    // touched.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (model != null) {
          // setTitle and setContent skip empty values, so a reused notice keeps its previous text
          // when a field is missing.
          buttonDialog.setTitle(model.title);
          buttonDialog.setContent(model.desc);
          buttonDialog.setRightButtonText(model.button_content);
          buttonDialog.setLeftButtonVisible(false);
          buttonDialog.show();
        }
      }
    });
  }
}
