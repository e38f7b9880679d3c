/*
 * Pairs a start position with a length, and both fields can also be set directly because they are
 * public.
 */
package com.telsatix.ble.util;

public class ByteRange {
    public int mStart;
    public int mLength;

    public ByteRange(int start, int length) {
        mStart = start;
        mLength = length;
    }

    public int getLength() {
        return mLength;
    }

    public int getStart() {
        return mStart;
    }
}
