/*
 * Provides a form for entering an Alipay account. It inflates its layout, pre-fills the field with
 * the account saved for the current uid, and enables confirm only while the field holds text.
 * Pressing confirm hands the typed text to the registered OnConfirmListener; this view itself
 * neither saves nor sends it.
 */
package com.wellara.trivia.withdraw.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.withdraw.model.WithdrawPrefs;

public class AlipayEditView extends LinearLayout implements View.OnClickListener {

    private TextView amountView;
    private EditText accountInput;
    private Button confirmButton;

    private OnConfirmListener confirmListener;

    public AlipayEditView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_alipay_edit, this);
        amountView = (TextView) findViewById(R.id.tv_money);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        accountInput = (EditText) findViewById(R.id.et_account);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables confirm, even a single space, and clearing the field
                // disables it again.
                if (s.toString().length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        // Runs after the watcher is attached, so the button follows the pre-filled text. A saved
        // account enables it, and a null one leaves the field empty and the button disabled.
        accountInput.setText(WithdrawPrefs.getInstance().getAccount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                submit();
                break;
        }
    }

    private void submit() {
        String content = accountInput.getEditableText().toString();
        // With no listener set, the press does nothing.
        if (confirmListener != null) {
            confirmListener.onConfirm(content);
        }
    }

    public void setConfirmListener(OnConfirmListener l) {
        this.confirmListener = l;
    }

    public void setAmount(CharSequence des, Typeface font) {
        amountView.setTypeface(font);
        amountView.setText(des);
    }

    public interface OnConfirmListener {
        void onConfirm(String account);
    }
}
