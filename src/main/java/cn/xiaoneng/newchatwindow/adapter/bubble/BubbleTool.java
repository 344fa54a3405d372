/*
 * Tracks hyper-media message bubbles placed in one RelativeLayout, keyed by message id. addView
 * records every id it is given, but it only creates and attaches a view for msgType 15 at position
 * 0. For that view it registers a layout listener that posts code 1005, with the id and the view,
 * on the CHAT_BUBBLE observer channel. Callers query with checkNewMsg or checkNewMsgB and remove
 * single bubbles with deleteRelationView. setContent must run before addView and again after
 * clean().
 */
package cn.xiaoneng.newchatwindow.adapter.bubble;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.xiaoneng.newchatwindow.adapter.itemview.BaseView;
import cn.xiaoneng.newchatwindow.adapter.itemview.CenterHyperMediaView;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftHyperMediaView;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BubbleTool {
    private RelativeLayout content;
    private Context context;
    /**
     * Message id to attached bubble; holds only ids that actually produced a view.
     */
    private HashMap<String, BaseView> bubbleViews = new HashMap<String, BaseView>();
    /**
     * Listener per id, kept so deleteRelationView can detach the exact instance that was added.
     */
    private HashMap<String, View.OnLayoutChangeListener> bubbleListeners = new HashMap<String, View.OnLayoutChangeListener>();
    /**
     * Every id passed to addView, including ids that produced no view; duplicates are kept.
     */
    private ArrayList<String> msgIds = new ArrayList<String>();

    public void setContent(Context context, RelativeLayout content) {
        this.content = content;
        // Bubbles are built with the application context rather than the context passed in.
        this.context = context.getApplicationContext();
    }

    public BaseView addView(NMsg message) {
        BaseView view = null;
        int position = message.position;
        // Recorded before the type check, so checkNewMsgB returns true even for a message where
        // addView returns null.
        msgIds.add(message.msgID);
        if (message.msgType == 15 && position == 0) {
            final View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes whose right edge is 1 are ignored. Otherwise the view's id is
                    // found by reverse lookup and broadcast with code 1005.
                    if (right != 1) {
                        String key = containsValue(v);
                        if (key != null)
                            ObserverTools.getInstance(ObMsgBean.CHAT_BUBBLE).setMsg(1005, key, bubbleViews.get(key));
                    }
                }
            };
            switch (message.msgType) {
                case 15:
                    if (position == 0) {
                        view = new LeftHyperMediaView(context);
                    } else {
                        view = new CenterHyperMediaView(context);
                    }
                    break;
            }
            view.addOnLayoutChangeListener(listener);
            content.addView(view);
            // A repeated msgID replaces the map entry, but the earlier view stays in content.
            bubbleViews.put(message.msgID, view);
            bubbleListeners.put(message.msgID, listener);
        }

        return view;
    }

    /**
     * Reverse lookup by a linear scan of bubbleViews; returns null once the view has been removed
     * from the map.
     */
    private String containsValue(View view) {
        for (Iterator iter = bubbleViews.keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next().toString();
            if (bubbleViews.get(key).equals(view)) {
                return key;
            }
        }
        return null;
    }

    public BaseView checkNewMsg(NMsg message) {
        BaseView view = null;
        if (bubbleViews.containsKey(message.msgID)) {
            view = bubbleViews.get(message.msgID);
        }
        return view;
    }

    public boolean checkNewMsgB(NMsg message) {
        boolean temp = false;
        if (msgIds.contains(message.msgID)) {
            temp = true;
        }

        return temp;
    }

    public void deleteRelation(Context context, ObserverTools.OnObserverToolListener listener, String updateKey) {
        ObserverTools.getInstance(ObMsgBean.CHAT_BUBBLE).disposeObserver(context, listener);
    }

    /**
     * Detaches the listener, removes the view and drops the map entry, while msgIds keeps the id.
     * An unknown key throws inside the try and is swallowed, leaving the state unchanged.
     */
    public void deleteRelationView(String updateKey) {
        try {
            bubbleViews.get(updateKey).removeOnLayoutChangeListener(bubbleListeners.get(updateKey));
            content.removeView(bubbleViews.get(updateKey));
            bubbleViews.remove(updateKey);
        } catch (Exception e) {
        }
    }


    /**
     * Removes every child view and empties bubbleViews and msgIds. content and context become
     * null, so setContent must run before addView is used again.
     */
    public void clean() {
        content.removeAllViews();
        content = null;
        bubbleViews.clear();
        msgIds.clear();
        context = null;
    }
}
