package decorder.data;

import util.bytes.TripleBuffer;

/* Saved cache table header (12 bytes, little-endian): version, reserved (16-bit each), tableSize, entryCount (32-bit each) */
public final class PacketHeader {
    public static int SIZE = 12;
    public short version;
    public short reserved;
    public int tableSize;
    public int entryCount;

    /* Serializes fields into byte array */
    public final void write(byte[] buf, int offset) {
        System.arraycopy(TripleBuffer.shortToBytesLE(this.version), 0, buf, offset, 2);
        System.arraycopy(TripleBuffer.shortToBytesLE(this.reserved), 0, buf, offset + 2, 2);
        System.arraycopy(TripleBuffer.intToBytesLE(this.tableSize), 0, buf, offset + 4, 4);
        System.arraycopy(TripleBuffer.intToBytesLE(this.entryCount), 0, buf, offset + 8, 4);
    }

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        this.version = TripleBuffer.readShortLE(data, offset);
        this.reserved = TripleBuffer.readShortLE(data, offset + 2);
        this.tableSize = TripleBuffer.readIntLE(data, offset + 4);
        this.entryCount = TripleBuffer.readIntLE(data, offset + 8);
    }
}
