package decorder.format;

import decorder.model.ByteSerializable;
import util.bytes.TripleBuffer;

/* Status record (4 bytes) */
public final class Status implements ByteSerializable {
    private short reserved;
    public short code;
    public int value;

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        // the first byte is skipped
        offset++;
        // reserved keeps its earlier value. code is byte 1, and value is bytes 2-3, masked to
        // 0..65535.
        this.code = (short)(data[offset] & 0xFF);
        offset++;
        this.value = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
    }

    public final void write(byte[] buf, int offset) {
    }

    /* Returns serialized size (4 bytes) */
    public final int size() {
        return 4;
    }
}
