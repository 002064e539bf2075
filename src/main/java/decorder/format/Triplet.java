package decorder.format;

/* Record of one skipped byte and three byte values (4 bytes) */
public final class Triplet {
    private short tag;
    private short[] values = new short[3];

    /* Loads fields sequentially from byte array (4-byte layout) */
    public final void read(byte[] data, int offset) {
        // The first byte is passed over, so tag keeps its earlier value. Each value gets one byte
        // in 0..255.
        offset++;
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = (short)(data[offset] & 0xFF);
            offset++;
        }
    }

    private static void reset() {
    }

    public static int size() {
        return 4;
    }
}
