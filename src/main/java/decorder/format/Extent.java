package decorder.format;

import decorder.model.ByteSerializable;
import decorder.model.Color2;
import util.bytes.TripleBuffer;

/* Extent record (8 bytes) */
public final class Extent implements ByteSerializable {
    private short leadByte;
    private short secondByte;
    public int count;
    private Color2 ranges = new Color2();

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        this.leadByte = (short)(data[offset] & 0xFF);
        offset++;
        this.secondByte = (short)(data[offset] & 0xFF);
        offset++;
        this.count = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        // ranges starts 4 bytes into the record, after the two single bytes and count.
        this.ranges.read(data, offset);
    }

    /* Serializes fields into byte array */
    public final void write(byte[] buf, int offset) {
        // Casting to byte keeps only the low 8 bits of each short.
        buf[offset] = (byte) this.leadByte;
        offset++;
        buf[offset] = (byte) this.secondByte;
        offset++;
        // Counts above 65535 lose their upper bits. Values 0..65535 come back unchanged through
        // read's mask.
        System.arraycopy(TripleBuffer.shortToBytesLE((short) this.count), 0, buf, offset, 2);
        offset += 2;
        this.ranges.write(buf, offset);
    }

    /* Returns serialized byte size */
    public final int size() {
        return 4 + 4;  // two bytes + count, then ranges
    }
}
