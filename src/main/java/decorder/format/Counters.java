package decorder.format;

import decorder.model.ByteSerializable;
import util.bytes.TripleBuffer;

/* Three 32-bit values (12 bytes) */
public final class Counters implements ByteSerializable {
    private int first;
    private int second;
    private int third;

    private void setFirst(int offset) {
        this.first = offset;
    }

    private void setSecond(int offset) {
        this.second = offset;
    }

    /* Adds the given bits to the second value */
    private void orSecond(int range) {
        this.second = this.second | range;
    }

    private void setThird(int offset) {
        this.third = offset;
    }

    public final void read(byte[] data, int offset) {
    }

    /* Serializes fields into byte array */
    public final void write(byte[] buf, int offset) {
        System.arraycopy(TripleBuffer.intToBytesLE(this.first), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE(this.second), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE(this.third), 0, buf, offset, 4);
    }

    /* Returns serialized byte size */
    public final int size() {
        return 4 + 4 + 4;
    }
}
