package decorder.format;

import util.bytes.TripleBuffer;

/* Coordinate record (4 bytes) */
public final class Coordinate {
    public short x;
    public short y;
    public int count;

    /* Loads fields sequentially from byte array (4-byte layout) */
    public final void read(byte[] data, int offset) {
        // Masking with 0xFF keeps x and y in 0..255, so byte 0x80 becomes 128, not -128.
        this.x = (short)(data[offset] & 0xFF);
        offset++;
        this.y = (short)(data[offset] & 0xFF);
        offset++;
        // Masked so that count stays within 0..65535.
        this.count = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
    }

    private static void reset() {
    }

    /* Returns serialized size (4 bytes) */
    public static int size() {
        return 1 + 1 + 2;
    }
}
