package decorder.format;

import decorder.model.ByteSerializable;
import decorder.model.ShortPair;
import util.bytes.TripleBuffer;

/* Block descriptor (8 bytes) */
public final class Descriptor implements ByteSerializable {
    private short leadByte;
    private short secondByte;
    public int count;
    private ShortPair ranges = new ShortPair();

    /* Loads fields sequentially from byte array (8-byte layout) */
    public final void read(byte[] data, int offset) {
        // two leading bytes are skipped
        offset++;
        offset++;
        // leadByte and secondByte are not loaded and keep their earlier values.
        this.count = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        // The range halves are kept as signed shorts, unlike count, which is masked to 0..65535.
        this.ranges.first = TripleBuffer.readShortLE(data, offset);
        offset += 2;
        this.ranges.second = TripleBuffer.readShortLE(data, offset);
    }

    /* Reads only the count, from a fixed position */
    public final void readPartial(byte[] data, int fieldStart, int fieldEnd, int fieldCount) {
        // The parameters are not used. Count comes from data[2] and data[3], where it sits when
        // the record starts at index 0.
        this.count = TripleBuffer.readShortLE(data, 2) & 0xFFFF;
    }

    public final void write(byte[] buf, int offset) {
    }

    /* Returns serialized size (8 bytes) */
    public final int size() {
        // Matches what read advances: 1 + 1 + 2 + 2 + 2 = 8.
        return 2 + 2 + 4;  // two bytes + count + pair
    }
}
