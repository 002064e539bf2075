package decorder.model;

import util.bytes.TripleBuffer;

/* Pair of 16-bit values (2+2 bytes, little-endian) */
public final class IntPair {
    public int first;
    public int second;

    /* Serializes fields into byte array */
    public final void writeTo(byte[] buf, int offset) {
        System.arraycopy(TripleBuffer.shortToBytesLE((short) this.first), 0, buf, offset, 2);
        System.arraycopy(TripleBuffer.shortToBytesLE((short) this.second), 0, buf, offset + 2, 2);
    }
}
