/*
 * Pairs a string key with a Bundle of extras in public, mutable fields.
 */
package com.wellara.trivia.mainpage;

import android.os.Bundle;

public class PageArgs {

    public String key;

    public Bundle extras;

    public PageArgs(String key, Bundle bundle) {
        this.key = key;
        this.extras = bundle;
    }
}
