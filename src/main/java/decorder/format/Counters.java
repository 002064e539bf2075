/*
 * Holds three 32-bit integers and writes them into a caller's buffer as one 12-byte block, first,
 * second and third in that order, each turned into four bytes by TripleBuffer.intToBytesLE and
 * copied in place.
 */
package decorder.format;

import decorder.model.ByteSerializable;
import util.bytes.TripleBuffer;

/* Three 32-bit values (12 bytes) */
public final class Counters implements ByteSerializable {
    private int first;
    private int second;
    private int third;

    private void setFirst(int value) {
        this.first = value;
    }

    private void setSecond(int value) {
        this.second = value;
    }

    /* Adds the given bits to the second value */
    private void orSecond(int bits) {
        this.second = this.second | bits;
    }

    private void setThird(int value) {
        this.third = value;
    }

    public final void read(byte[] data, int offset) {
    }

    /* Serializes fields into byte array */
    public final void write(byte[] buf, int offset) {
        // The buffer needs 12 bytes from offset; with fewer, System.arraycopy throws
        // IndexOutOfBoundsException, possibly after earlier values were already copied.
        System.arraycopy(TripleBuffer.intToBytesLE(this.first), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE(this.second), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE(this.third), 0, buf, offset, 4);
    }

    /* Returns serialized byte size */
    public final int size() {
        // Matches the three 4-byte copies made by write.
        return 4 + 4 + 4;
    }
}
