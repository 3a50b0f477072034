/*
 * Stand-in for the OBU Bluetooth library (a device library that is not served): the command
 * count a paired device puts in each frame, so the OBU can refuse a replayed frame.
 */
package com.jalvono.delphi.obu.bluetooth;

/**
 * An immutable command count. Each command goes out with a count above every earlier one.
 */
public class Count {

    private final int value;

    public Count(int value) {
        this.value = value;
    }

    public Count(Count other) {
        this.value = other.value;
    }

    /** A new count one above this one. */
    public Count increment() {
        return new Count(value + 1);
    }

    public int getValue() {
        return value;
    }

    /** The count as 4 bytes, most significant first. */
    public byte[] toBytes() {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Count && ((Count) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
