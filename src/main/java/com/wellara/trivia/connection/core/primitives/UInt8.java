/*
 * Immutable unsigned 8-bit value. of() checks the range and returns shared instances for 0, 1 and
 * 2, and read and writeTo move one byte through a Netty ByteBuf.
 */
package com.wellara.trivia.connection.core.primitives;

import com.quavatro.ingkee.base.utils.guava.ArgumentChecks;

import io.netty.buffer.ByteBuf;

public final class UInt8 {
    // cached instances for the smallest values
    private final static UInt8[] VALUES = {new UInt8((byte) 0), new UInt8((byte) 1), new UInt8((byte) 2),};

    public static UInt8 of(int value) {
        UInt8 result;
        // The lower-bound check keeps a negative input away from the array index; such values go
        // on to the range check, which rejects them.
        if (value < VALUES.length && value >= 0) {
            result = VALUES[value];
        } else {
            // Accepts only 0..255; for example, 256 masks to 0 and -1 masks to 255, so both fail.
            ArgumentChecks.check((value & 0xFF) == value);
            // The byte keeps only the bit pattern: 200 is stored as byte -56.
            result = new UInt8((byte) ((byte) value & 0xFF));
        }
        return result;
    }

    private final byte value;

    private UInt8(byte value) {
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                final UInt8 uInt8 = (UInt8) o;
                result = value == uInt8.value;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The hash is the signed byte, so 200 hashes to -56.
        return value;
    }

    @Override
    public String toString() {
        // Prints the signed byte, so a value of 200 shows as UInt8{-56}.
        return "UInt8{" + (int) value + "}";
    }

    public void writeTo(final ByteBuf buf) {
        buf.writeByte(value);
    }

    public static UInt8 read(final ByteBuf buf) {
        // readUnsignedByte yields 0..255, so of() never rejects the result.
        final short value = buf.readUnsignedByte();
        return of(value);
    }
}
