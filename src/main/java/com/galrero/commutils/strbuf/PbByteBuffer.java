/*
 * Static helpers over raw byte arrays that ignore out-of-range requests. A short read returns 0, a
 * short write is skipped, and a copy is clipped to what fits in both arrays.
 */
package com.galrero.commutils.strbuf;

/**
 * Reads and writes shorts (little-endian) and byte runs in the app's own binary files.
 */
public final class PbByteBuffer {

    private PbByteBuffer() {
    }

    public static short getShort(byte[] buffer, int offset) {
        // A short needs two bytes from offset; for example, offset 3 in a 4-byte array fails
        // offset + 1 >= length.
        if (buffer == null || offset < 0 || offset + 1 >= buffer.length) {
            return 0;
        }
        // Low byte first: bytes {0x34, 0x12} give 0x1234; the & 0xFF stops each byte from being
        // sign-extended.
        return (short) ((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
    }

    public static void putShort(byte[] buffer, int offset, short value) {
        if (buffer == null || offset < 0 || offset + 1 >= buffer.length) {
            return;
        }
        buffer[offset] = (byte) value;
        // value >> 8 moves the high byte down, and the byte cast keeps only its low eight bits.
        buffer[offset + 1] = (byte) (value >> 8);
    }

    /** Copies length bytes from source at offset into target at targetOffset. */
    public static void getBytes(byte[] source, int offset, byte[] target, int targetOffset, int length) {
        copy(source, offset, target, targetOffset, length);
    }

    /** Copies length bytes from source at sourceOffset into target at offset. */
    public static void putBytes(byte[] target, int offset, byte[] source, int sourceOffset, int length) {
        copy(source, sourceOffset, target, offset, length);
    }

    private static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        if (source == null || target == null || sourceOffset < 0 || targetOffset < 0) {
            return;
        }
        // Clipping example: length 10, a source of 8 bytes read from offset 2, and a 20-byte
        // target at offset 0 give n = min(10, 6, 20) = 6.
        int n = Math.min(length, Math.min(source.length - sourceOffset, target.length - targetOffset));
        // A zero or negative length, or an offset at or past an array's end, copies nothing.
        if (n > 0) {
            System.arraycopy(source, sourceOffset, target, targetOffset, n);
        }
    }
}
