package decorder.model;

import util.bytes.TripleBuffer;

/* Pair of signed 16-bit values (2+2 bytes, little-endian) */
public final class ShortPair {
    public short first;
    public short second;

    /* Serializes fields into byte array */
    public final void writeTo(byte[] buf, int offset) {
        System.arraycopy(TripleBuffer.shortToBytesLE(this.first), 0, buf, offset, 2);
        System.arraycopy(TripleBuffer.shortToBytesLE(this.second), 0, buf, offset + 2, 2);
    }

    /* Loads fields from byte array */
    public final void readFrom(byte[] buf, int offset) {
        this.first = TripleBuffer.readShortLE(buf, offset);
        this.second = TripleBuffer.readShortLE(buf, offset + 2);
    }
}
