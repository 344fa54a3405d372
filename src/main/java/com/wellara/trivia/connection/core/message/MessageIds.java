/*
 * Constants for message header values: 16-bit command ids, the 8-bit basic marks that tell a
 * request from a response, and reserved ids. Equality between these wrappers compares values, not
 * instances.
 */
package com.wellara.trivia.connection.core.message;

import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt8;

public class MessageIds {
    /**
     * Has the same value as CommandIds.commandFour, so the two compare equal through
     * UInt16.equals.
     */
    public final static UInt16 COMPRESSED_MESSAGE = UInt16.of(0x4C04);
    /**
     * Has the same value as ReservedIds.heartbeatCmd.
     */
    public final static UInt16 HEARTBEAT = UInt16.of(0x0072);

    /**
     * Values for InkeMessage.basic. Both fall in UInt8's cached range, so each is a shared
     * instance.
     */
    public final static class BasicMarks {
        public final static UInt8 requestMark = UInt8.of(0);
        public final static UInt8 responseMark = UInt8.of(1);
    }

    public final static class CommandIds {
        public final static UInt16 commandOne = UInt16.of(0x4004);
        public final static UInt16 commandTwo = UInt16.of(0x4002);
        public final static UInt16 commandThree = UInt16.of(0x4C05);
        public final static UInt16 commandFour = UInt16.of(0x4C04);
        public final static UInt16 commandFive = UInt16.of(0x4005);
        public final static UInt16 commandSix = UInt16.of(0xB001);
        public final static UInt16 commandSeven = UInt16.of(0x4006);
        public final static UInt16 commandEight = UInt16.of(0x4007);
        /**
         * Default cmd of a newly created InkeMessage.
         */
        public final static UInt16 commandNine = UInt16.of(0x4000);
        public final static UInt16 commandTen = UInt16.of(0xB002);
    }

    public final static class ReservedIds {
        /**
         * Both zero ids resolve to UInt16's single cached zero instance, so they are the same
         * object.
         */
        public final static UInt16 reservedFirst = UInt16.of(0x0000);
        public final static UInt16 reservedSecond = UInt16.of(0x0000);
        public final static UInt16 heartbeatCmd = UInt16.of(0x0072);
        /**
         * Given in decimal, unlike the hex ids above.
         */
        public final static UInt16 reservedThird = UInt16.of(401);
    }
}
