/*
 * Immutable unsigned 16-bit value. of() checks the range and reuses one zero instance, read and
 * writeTo move two bytes through a Netty ByteBuf, and the Parcelable methods carry the value
 * across Android Parcels.
 */
package com.wellara.trivia.connection.core.primitives;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.ingkee.base.utils.guava.ArgumentChecks;

import io.netty.buffer.ByteBuf;

public final class UInt16 implements Parcelable {
    private final static UInt16 ZERO = new UInt16(0);

    public static UInt16 of(int value) {
        UInt16 result;
        if (value == 0) {
            result = ZERO;
        } else {
            // Masking rejects anything outside 0..65535. For example, 0x1FFFF masks to 0xFFFF, and
            // -1 masks to 0xFFFF; neither equals the input, so both fail.
            ArgumentChecks.check((value & 0xFFFF) == value, "value = " + value);
            // The cast binds before the mask: 0xFFFF becomes short -1, and masking it promotes it
            // back to int 65535. Stored values therefore stay non-negative.
            result = new UInt16((short) value & 0xFFFF);
        }
        return result;
    }

    private final int value;

    private UInt16(int value) {
        this.value = value;
    }

    public int intValue() {
        return value & 0xFFFF;
    }

    public void writeTo(final ByteBuf buf) {
        buf.writeShort(value);
    }

    public static UInt16 read(final ByteBuf buf) {
        // readUnsignedShort yields 0..65535, so the range check in of() always passes here.
        final int value = buf.readUnsignedShort();
        return of(value);
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                final UInt16 uInt16 = (UInt16) o;
                result = value == uInt16.value;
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
        // Prints hex without padding; for example, the heartbeat id shows as UInt16{0x72}.
        return "UInt16{0x" + Integer.toHexString(value) + "}";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
    }

    /**
     * This constructor bypasses of(), so a parcelled zero comes back as a new instance rather than
     * ZERO. Compare values with equals, never with ==.
     */
    protected UInt16(Parcel in) {
        this.value = in.readInt();
    }

    public static final Creator<UInt16> CREATOR = new Creator<UInt16>() {
        @Override
        public UInt16 createFromParcel(Parcel source) {
            return new UInt16(source);
        }

        @Override
        public UInt16[] newArray(int size) {
            return new UInt16[size];
        }
    };
}
