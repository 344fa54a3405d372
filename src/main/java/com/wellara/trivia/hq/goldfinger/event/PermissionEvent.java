/*
 * Carries one text through EventBus when answering eligibility changes.
 */
package com.wellara.trivia.hq.goldfinger.event;

/**
 * 答题资格变化，text 为显示在房间里的说明
 */
public class PermissionEvent {
    public final String text;

    public PermissionEvent(String text) {
        this.text = text;
    }
}
