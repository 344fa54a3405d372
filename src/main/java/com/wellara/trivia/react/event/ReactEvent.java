/*
 * Event object carrying an action name from an RN page to native listeners.
 */
package com.wellara.trivia.react.event;

/**
 * RN 页面发给原生页面的事件，action 为事件名（如 "click_portrait"、"share_rule"）
 */
public class ReactEvent {
    public String action;

    public ReactEvent(String action) {
        this.action = action;
    }
}
