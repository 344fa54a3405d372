/*
 * Public chat history list. Incoming PublicMessageEvents are queued in pendingMessages; a runnable
 * on the view's handler runs every 300 ms and, while autoScroll is on, moves the queue into
 * messages, trims it, refreshes the adapter and jumps to the last row. While the user scrolls,
 * autoScroll is off and the runnable instead shows a button with the queued count; three seconds
 * after scrolling stops, or when the button is tapped, autoScroll comes back on. release
 * unregisters from the bus, stops the loop and clears the list.
 */
package com.wellara.trivia.room.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.wellara.trivia.R;
import com.wellara.trivia.message.publicChat.PublicMessage;
import com.wellara.trivia.room.event.KeyboardHideEvent;
import com.wellara.trivia.room.publicmessage.PublicMessageEvent;
import com.wellara.trivia.room.publicmessage.RoomPublicChatMsgDecoration;
import com.wellara.trivia.room.publicmessage.RoomPublicMsgRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.ingkee.base.utils.android.AndroidUnit;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RoomChatHistoryView extends RelativeLayout implements View.OnClickListener {
    /**
     * Backs the adapter; the scroll runnable edits this list and then calls notifyDataSetChanged.
     */
    protected ArrayList<PublicMessage> messages = new ArrayList<>();
    private RoomPublicMsgRecyclerAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private SafeLinearLayoutManager layoutManager;
    /**
     * False while the user drags or the list settles after a fling; scrollRunnable reads it to
     * decide whether to flush pending messages.
     */
    private volatile boolean autoScroll = true;

    public RoomChatHistoryView(Context context) {
        super(context);
        initView(context);
    }

    public RoomChatHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoomChatHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RoomChatHistoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.room_chat_history, this);
        recyclerView = (RecyclerView) findViewById(R.id.listview_public_chat);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RoomPublicChatMsgDecoration((int) AndroidUnit.DP.toPx(3)));
        recyclerView.getItemAnimator().setChangeDuration(200);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
        recyclerView.setHasFixedSize(true);
        layoutManager = new SafeLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the RecyclerView still handle the touch; a press only also
                // asks listeners to hide the keyboard.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        EventBus.getDefault().post(new KeyboardHideEvent());
                        break;
                }
                return false;
            }
        });
        if (adapter == null) {
            adapter = new RoomPublicMsgRecyclerAdapter(getContext());
        }
        if (messages == null) {
            messages = new ArrayList<>();
        }
        adapter.setData(messages);
        recyclerView.setAdapter(adapter);
        // Registration makes onEventMainThread receive PublicMessageEvents; release undoes it.
        EventBus.getDefault().register(this);
        newMessageButton = ((Button) findViewById(R.id.btn_num));
        newMessageButton.setOnClickListener(this);
        // Starts the polling loop; the field initializers for handler and scrollRunnable have
        // already run before the constructor body calls initView.
        handler.postDelayed(scrollRunnable, 300);
    }

    public void release() {
        EventBus.getDefault().unregister(this);
        // Removing all callbacks and messages stops both the 300 ms loop and any pending 3 s
        // re-enable.
        handler.removeCallbacksAndMessages(null);
        if (messages != null) {
            messages.clear();
        }
        if (adapter != null) {
            adapter.clearBitmapCache();
        }
    }

    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Scroll states 0, 1 and 2 are RecyclerView's idle, dragging and settling. On idle,
            // any earlier delayed message 1 is dropped and a fresh one is sent for 3 s later, so
            // autoScroll resumes three seconds after the last scroll stops.
            if (newState == 0) {
                if (handler != null) {
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    handler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(3));
                } else {
                    autoScroll = true;
                }

            } else if (newState == 1 || newState == 2) {
                autoScroll = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    protected ArrayList<PublicMessage> pendingMessages = new ArrayList<>();
    public Handler handler = new ChatHistoryHandler(this);

    /**
     * Each run reschedules itself 300 ms later in both branches, so the loop continues until
     * release clears the handler.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                if (pendingMessages.size() > 0) {
                    // Shows how many messages are queued, e.g. 4 pending gives "4" followed by the
                    // label.
                    newMessageButton.setText(String.valueOf(pendingMessages.size()).concat("条新消息"));
                    newMessageButton.setVisibility(VISIBLE);
                } else {
                    newMessageButton.setVisibility(GONE);
                }
                handler.postDelayed(scrollRunnable, 300);
            } else {
                newMessageButton.setVisibility(GONE);
                messages.addAll(pendingMessages);
                pendingMessages.clear();
                // Trims from the oldest end: with 205 messages deleteNum is 6, leaving 199; at 199
                // or fewer the count is zero or negative and nothing is removed.
                int deleteNum = messages.size() - 200 + 1;
                for (int i = 0; i < deleteNum; i++) {
                    messages.remove(0);
                }
                adapter.notifyDataSetChanged();
                // Jumps to the newest message at the bottom.
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                handler.postDelayed(scrollRunnable, 300);
            }
        }
    };

    /**
     * EventBus calls this on the main thread; messages with no content are ignored, and the rest
     * wait in pendingMessages until the next flush.
     */
    public void onEventMainThread(PublicMessageEvent event) {
        if (event != null && event.message != null && !TextUtils.isEmpty(event.message.content)) {
            pendingMessages.add(event.message);
        }
    }


    /**
     * Holds the view only weakly so queued messages do not keep a released view alive; once the
     * view is collected, messages are ignored.
     */
    static class ChatHistoryHandler extends Handler {
        private WeakReference<RoomChatHistoryView> viewRef;

        ChatHistoryHandler(RoomChatHistoryView v) {
            this.viewRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Message 1 is the delayed re-enable sent when scrolling goes idle.
                    viewRef.get().setCanScrollToBottom(true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public void setCanScrollToBottom(boolean scrollToBottom) {
        autoScroll = scrollToBottom;
    }

    private Button newMessageButton = null;

    @Override
    public void onClick(View v) {

        // Tapping the counter turns autoScroll back on, so the next run within 300 ms flushes the
        // queue and scrolls down.
        newMessageButton.setVisibility(GONE);

        setCanScrollToBottom(true);
    }

}
