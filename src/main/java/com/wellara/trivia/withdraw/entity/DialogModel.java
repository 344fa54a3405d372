/*
 * Holds a title, a description and button text, built either empty or filled through the
 * three-argument constructor.
 */
package com.wellara.trivia.withdraw.entity;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class DialogModel implements ProguardKeep {
    public String title;
    public String desc;
    public String button_content;

    public DialogModel() {
    }

    public DialogModel(String title, String desc, String button_content) {
        this.title = title;
        this.desc = desc;
        this.button_content = button_content;
    }
}
