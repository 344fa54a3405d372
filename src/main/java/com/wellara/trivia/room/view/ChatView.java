/*
 * Chat input bar made of a text box and a send button. Tapping send takes the typed text, drops it
 * if it is empty or only whitespace, and otherwise wraps it as a public message from the current
 * user and posts it as a PublicMessageEvent on the default EventBus, where RoomChatHistoryView
 * queues it for display; the box is then cleared. The view also shows or hides the soft keyboard
 * for the box and puts the hint back when the text is emptied.
 */
package com.wellara.trivia.room.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wellara.trivia.R;
import com.wellara.trivia.message.publicChat.PublicMessage;
import com.wellara.trivia.room.RoomMessageHelper;
import com.wellara.trivia.room.publicmessage.PublicMessageEvent;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.KeyboardUtils;

import de.greenrobot.event.EventBus;

public class ChatView extends LinearLayout implements TextWatcher, View.OnClickListener {
    protected EditText inputEdit;
    protected Button sendButton;
    private String roomId;

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.room_chat, this);
        inputEdit = (EditText) findViewById(R.id.edittext_chat);
        inputEdit.addTextChangedListener(this);
        inputEdit.setHint(R.string.room_chat_text_hint);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
    }

    public String getChatContent() {
        return inputEdit.getText().toString();
    }

    public void clearInput() {
        inputEdit.setText("");
    }

    public void showKeyboard() {
        KeyboardUtils.showKeyboard(getContext(), inputEdit);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboardForView(inputEdit, getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Passing true clears the input box after a message is published.
                sendMessage(getChatContent(), true);
                break;
        }
    }

    private void sendMessage(String msg, boolean cleanInputBox) {
        // TextUtils.isEmpty covers null and empty text, and the trim check also rejects
        // whitespace-only input such as three spaces, so nothing is published and the box keeps
        // its text.
        if (!TextUtils.isEmpty(msg) && !msg.trim().isEmpty()) {
            publishMessage(msg);
            if (cleanInputBox) {
                clearInput();
            }
        }
    }

    /**
     * public 发布msg
     */
    protected void publishMessage(String msg) {
        PublicMessage publicMessage = new PublicMessage(roomId);
        publicMessage.content = msg;
        RoomMessageHelper.processContent(msg, 0);
        // The sender is whoever UserManager reports as the current user at the moment of sending.
        publicMessage.fromUser = UserManager.getInstance().getCurrentUser();
        publicMessage.type = 1;
        PublicMessageEvent pmEvent = new PublicMessageEvent(publicMessage);
        // Delivery goes only through the bus; any PublicMessageEvent subscriber, such as the chat
        // history view, receives it.
        EventBus.getDefault().post(pmEvent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-applies the hint each time the box becomes empty, for example right after clearInput.
        if (TextUtils.isEmpty(s) && inputEdit != null) {
            inputEdit.setHint(R.string.room_chat_text_hint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The isRegistered check keeps detaching harmless when this view was never registered with
        // the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
