/*
 * Builds a bottom-animated dialog from R.layout.common_button with a title, scrollable content, a
 * close icon and one or two buttons. Each button calls any registered listener and then dismisses
 * the dialog. The right button calls the two-button listener when one is set, and otherwise the
 * single-button listener. The left button starts hidden, and showing or hiding it also changes the
 * side margins of the button row.
 */
package com.wellara.trivia.withdraw.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

public class CommonButtonDialog extends CommonDialog {

  private TextView titleView;

  private TextView contentView;

  private TextView reviveView;

  private Button leftButton;

  private Button rightButton;

  private ImageView closeView;

  private LinearLayout buttonContainer;

  private OnButtonClickListener buttonClickListener;

  public interface OnButtonClickListener {
    void onClick2();
  }


  private DoubleButtonListener doubleButtonListener;

  private Context context;

  public CommonButtonDialog(Context context) {
    super(context);

    // The layout must be set before bindViews, because findViewById searches the content view.
    setContentView(R.layout.common_button);
    bindViews();
    // context is stored before setLeftButtonVisible runs below, which needs it to convert dp to
    // pixels.
    this.context = context;

    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (doubleButtonListener != null) {
          doubleButtonListener.onLeftClick();
        }
        dismiss();
      }
    });

    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (doubleButtonListener != null) {
          doubleButtonListener.onRightClick();
        } else if (buttonClickListener != null) {
          //如果没设置左右双监听，则调用 OnButtonClickListener
          buttonClickListener.onClick2();
        }
        dismiss();

      }
    });

    // Starts in the one-button form with 25 dp side margins.
    setLeftButtonVisible(false);

    getWindow().setWindowAnimations(R.style.dialogBottomAnim);
  }

  //初始化控件
  private void bindViews() {
    reviveView = (TextView) findViewById(R.id.tv_revive);
    contentView = (TextView) findViewById(R.id.tv_content);
    titleView = (TextView) findViewById(R.id.tv_title);
    closeView = (ImageView) findViewById(R.id.iv_close);
    rightButton = (Button) findViewById(R.id.btn_right);
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    leftButton = (Button) findViewById(R.id.btn_left);
    buttonContainer = (LinearLayout) findViewById(R.id.li);
    // Makes the content text scrollable when it is longer than the view.
    contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
  }

  //以下是提供给外部使用的public方法
  public void setTitle(String title) {
    // A null or empty title is ignored, leaving the text the view already had.
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }
  }

  public void setContent(String content) {
    if (!TextUtils.isEmpty(content)) {
      contentView.setText(content);
    }
  }

  /**
   * Changes the margins on the container's current LayoutParams object: 22 dp on each side with
   * two buttons, 25 dp with one.
   */
  public void setLeftButtonVisible(boolean visible) {
    if (visible) {
      leftButton.setVisibility(View.VISIBLE);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
      params.leftMargin = DisplayUtil.dp2px(context, 22);
      params.rightMargin = DisplayUtil.dp2px(context, 22);
    } else {
      leftButton.setVisibility(View.GONE);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
      params.leftMargin = DisplayUtil.dp2px(context, 25);
      params.rightMargin = DisplayUtil.dp2px(context, 25);
    }
  }

  public void setRightButtonText(String text) {
    rightButton.setText(text);
  }

  public void setOnDoubleBtnClickListener(DoubleButtonListener doubleButtonListener) {
    this.doubleButtonListener = doubleButtonListener;
  }

  public void setOnBtnClickListener(OnButtonClickListener buttonClickListener) {
    this.buttonClickListener = buttonClickListener;
  }

  public interface DoubleButtonListener {
    public void onRightClick();

    public void onLeftClick();
  }


}
