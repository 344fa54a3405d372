/*
 * Immutable unsigned 32-bit value. of() checks the range and reuses one zero instance, and read
 * and writeTo move four bytes through a Netty ByteBuf.
 */
package com.wellara.trivia.connection.core.primitives;

import com.quavatro.ingkee.base.utils.guava.ArgumentChecks;

import io.netty.buffer.ByteBuf;

public final class UInt32 {
    private final static UInt32 ZERO = new UInt32(0);

    public static UInt32 of(long value) {
        UInt32 result;
        if (value == 0) {
            result = ZERO;
        } else {
            // Rejects negatives and values of 2^32 or more; for example, -1 and 0x100000000L both
            // fail.
            ArgumentChecks.check((value & 0xFFFFFFFFL) == value);
            // The bits are kept in a signed int, so 4294967295 (0xFFFFFFFF) is stored as -1.
            result = new UInt32((int) ((int) value & 0xFFFFFFFFL));
        }
        return result;
    }

    /**
     * May hold a negative number for values of 2^31 or more; longValue() gives the unsigned
     * reading.
     */
    public final int value;

    private UInt32(int value) {
        this.value = value;
    }

    public long longValue() {
        return value & 0xFFFFFFFFL;
    }

    public void writeTo(final ByteBuf buf) {
        buf.writeInt(value);
    }

    public static UInt32 read(final ByteBuf buf) {
        // readUnsignedInt yields 0..4294967295, so the range check always passes.
        final long value = buf.readUnsignedInt();
        return of(value);
    }


    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                final UInt32 uInt32 = (UInt32) o;
                result = value == uInt32.value;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        // Prints the signed int, so 4294967295 appears as UInt32{-1}.
        return "UInt32{" + value + "}";
    }
}
