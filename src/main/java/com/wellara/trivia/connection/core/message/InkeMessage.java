/*
 * Mutable holder for one protocol message: header fields held as fixed-width unsigned wrappers,
 * body bytes, decoded text and extra bytes. A new instance starts with mark 9, version 2, the
 * request basic mark, command commandNine, session 30000 and empty arrays.
 */
package com.wellara.trivia.connection.core.message;

import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.wellara.trivia.connection.core.primitives.UInt8;

import java.util.Arrays;

public final class InkeMessage {
    public final static UInt8 DEFAULT_MARK = UInt8.of(9);

    public final static UInt16 DEFAULT_VERSION = UInt16.of(2);

    public UInt8 mark = DEFAULT_MARK;
    public UInt16 version = DEFAULT_VERSION;
    public UInt8 basic = MessageIds.BasicMarks.requestMark;
    public UInt16 cmd = MessageIds.CommandIds.commandNine;
    public UInt16 seq = UInt16.of(0);
    public UInt32 uid = UInt32.of(0);
    public UInt32 session = UInt32.of(30000);
    public UInt16 rescode = UInt16.of(0);
    /**
     * bodyLength is not computed from body, and getTotalLength reads only this field. For example,
     * bodyLength 12 gives a total of 32 whatever body holds, so set both fields together.
     */
    public UInt16 bodyLength = UInt16.of(0);
    public byte[] body = EMPTY_BYTES;
    public String text = "";
    public byte[] extraBody = EMPTY_BYTES;



    // 20-byte header plus the body
    public int getTotalLength() {
        return 20 + bodyLength.intValue();
    }

    /**
     * One shared zero-length array is the default for body and extraBody, so a fresh message holds
     * no null arrays.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    @Override
    public String toString() {
        // Prints the header fields, text and body bytes; extraBody is not included.
        return "InkeProtocolMessage{" +
                "mark=" + mark +
                ", seq=" + seq +
                ", cmd=" + cmd +
                ", uid=" + uid +
                ", text=" + text +
                ", bodyLength=" + bodyLength +
                ", rescode=" + rescode +
                ", version=" + version +
                ", basic=" + basic +
                ", session=" + session +
                ", body=" + Arrays.toString(body) +
                '}';
    }

}
