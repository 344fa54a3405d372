/*
 * Shared UInt16 constants for the command codes 1, 2, 3, 4, 21, 25 and 32, created once so every
 * caller reuses the same instances.
 */
package com.wellara.trivia.connection.status;

import com.wellara.trivia.connection.core.primitives.UInt16;

public class Commands {

    public static final UInt16 commandOne = UInt16.of(1);
    public static final UInt16 commandTwo = UInt16.of(2);
    public static final UInt16 commandThree = UInt16.of(3);
    public static final UInt16 commandFour = UInt16.of(4);
    public static final UInt16 commandTwentyOne = UInt16.of(21);
    public static final UInt16 commandTwentyFive = UInt16.of(25);
    public static final UInt16 commandThirtyTwo = UInt16.of(32);
}
