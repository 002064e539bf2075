package decorder.format;

import decorder.model.ByteSerializable;
import util.bytes.TripleBuffer;

/* Timing record (12 bytes): a 32-bit cache index and four 16-bit bounds */
public final class Timing implements ByteSerializable {
    public long cacheIndex;

    public class Bounds {
        public int x;
        public int y;
        public int width;
        public int height;
        private Timing owner;

        public Bounds(Timing owner) {
        }

        public Bounds() {
        }
    }

    public Bounds bounds = new Bounds();
    public Bounds copyBounds = new Bounds();

    public final void write(byte[] buf, int offset) {
    }

    /* Loads fields sequentially from byte array; copyBounds receives the same values */
    public final void read(byte[] data, int offset) {
        // The mask keeps cacheIndex unsigned, so an int of -1 becomes 4294967295.
        this.cacheIndex = TripleBuffer.readIntLE(data, offset) & 0xFFFFFFFFL;
        offset += 4;
        this.bounds.x = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.bounds.y = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.bounds.width = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.bounds.height = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        // copyBounds is a separate object holding the same numbers, so later edits to bounds do
        // not appear in copyBounds.
        this.copyBounds.x = this.bounds.x;
        this.copyBounds.y = this.bounds.y;
        this.copyBounds.width = this.bounds.width;
        this.copyBounds.height = this.bounds.height;
    }

    /* Returns serialized byte size */
    public final int size() {
        // Matches read: 4 bytes for the index plus four 2-byte bounds.
        int size = 4;  // cacheIndex
        size += 4;  // x, y
        size += 4;  // width, height
        return size;
    }
}
