/*
 * Collects byte chunks into one backing array that at least doubles whenever it runs out of room,
 * and hands back an exact-length copy. length counts the valid bytes; any space past it is spare.
 */
package com.jalbenex.common.utility;

/**
 * Growable byte buffer for reading a stream into memory.
 */
public class ByteArrayBuffer {
    private byte[] data;
    private int length;

    public ByteArrayBuffer(int capacity) {
        // A negative capacity becomes an empty array, which the first append then grows.
        this.data = new byte[Math.max(capacity, 0)];
    }

    public void append(byte[] b, int off, int len) {
        if (b == null || len <= 0) {
            return;
        }
        int newLength = this.length + len;
        if (newLength > this.data.length) {
            // Example: capacity 4 holding 3 bytes, appending 10 gives newLength 13, which is more
            // than 8, so the array becomes 13. From capacity 0, doubling stays 0, so newLength is
            // used.
            byte[] grown = new byte[Math.max(this.data.length << 1, newLength)];
            System.arraycopy(this.data, 0, grown, 0, this.length);
            this.data = grown;
        }
        System.arraycopy(b, off, this.data, this.length, len);
        this.length = newLength;
    }

    /**
     * Returns a copy holding exactly the appended bytes, so callers may decode the whole array.
     */
    public byte[] buffer() {
        byte[] result = new byte[this.length];
        System.arraycopy(this.data, 0, result, 0, this.length);
        return result;
    }

    public int length() {
        return this.length;
    }
}
