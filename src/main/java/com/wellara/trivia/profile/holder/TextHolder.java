/*
 * A mutable holder for a single String, set at construction.
 */
package com.wellara.trivia.profile.holder;

public class TextHolder {
    public TextHolder(String text) {
        this.text = text;
    }

    public String text;
}
