/*
 * A TextView subclass adding only a Context-only constructor.
 */
package com.wellara.trivia.react.view;

import android.content.Context;
import android.widget.TextView;

public class CustomView extends TextView {
    public CustomView(Context context) {
        super(context);
    }
}
