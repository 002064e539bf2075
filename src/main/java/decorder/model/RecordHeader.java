package decorder.model;

import util.bytes.TripleBuffer;

/* Record header (20 bytes, little-endian):
   0 index (32-bit, the first record is 1), 4 timeStamp (64-bit, milliseconds),
   12 dataSize (32-bit: the bytes after the type byte for records 150-154, the whole message with its type byte otherwise),
   16 reserved (4 bytes) */
public final class RecordHeader {
    public long index;
    public long timeStamp;
    public long dataSize;

    /* Loads fields sequentially from byte array */
    public final void parse(byte[] data, int offset) {
        this.index = TripleBuffer.readIntLE(data, offset) & 0xFFFFFFFFL;
        this.timeStamp = TripleBuffer.readLongLE(data, offset + 4);
        this.dataSize = TripleBuffer.readIntLE(data, offset + 12) & 0xFFFFFFFFL;
    }
}
