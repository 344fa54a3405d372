/*
 * Mutable boolean box; any code holding the same instance sees changes to enabled.
 */
package com.wellara.trivia.game;

public class FlagHolder {
    public boolean enabled = false;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
