/*
 * Shows a fixed-size reminder dialog, 335 by 262 dp and centred. The user can leave it only
 * through its continue or close control, because touches outside it are ignored. The constructor
 * inflates the layout, sizes the window and binds both controls to dismiss. show is guarded, so a
 * second call while the dialog is visible does nothing.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;

public class HQEnterRemindDialog extends CommonDialog {
	private Context context;
	private Button continueButton;
	private ImageView closeButton;
	
	public HQEnterRemindDialog(Context context) {
		super(context, R.style.room_crowd_dialog);
		this.context = context;
		setContentView(LayoutInflater.from(this.context).inflate(R.layout.hq_enter_remind_layout, null));
		// The dp values are converted to pixels for the current screen density before they are
		// written into the window attributes.
		getWindow().getAttributes().width = DisplayUtil.dp2px(this.context, 335.0F);
		getWindow().getAttributes().height = DisplayUtil.dp2px(this.context, 262.0F);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(false);
		initViews();
	}

	private void initViews() {
		continueButton = (Button) findViewById(R.id.continue_btn);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void show() {
		// Skipping super.show when the dialog is already visible stops repeated calls from
		// re-showing an open dialog.
		if (!isShowing())
			super.show();
	}
}
