/*
 * Hands out one shared LinkMovementMethod subclass, created on first request.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.text.method.LinkMovementMethod;

/**
 * Makes the links in a message's text clickable.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod instance;

    /**
     * Later calls return the instance made by the first call.
     */
    public static LinkMovementClickMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementClickMethod();
        }
        return instance;
    }
}
