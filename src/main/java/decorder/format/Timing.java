package decorder.format;

import decorder.model.ByteSerializable;
import util.bytes.TripleBuffer;

/* Timing record (12 bytes): a 32-bit stamp and four 16-bit bounds */
public final class Timing implements ByteSerializable {
    public long stamp;

    public class Bounds {
        public int left;
        public int top;
        public int right;
        public int bottom;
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
        this.stamp = TripleBuffer.readIntLE(data, offset) & 0xFFFFFFFFL;
        offset += 4;
        this.bounds.left = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.bounds.top = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.bounds.right = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.bounds.bottom = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        this.copyBounds.left = this.bounds.left;
        this.copyBounds.top = this.bounds.top;
        this.copyBounds.right = this.bounds.right;
        this.copyBounds.bottom = this.bounds.bottom;
    }

    /* Returns serialized byte size */
    public final int size() {
        int size = 4;  // stamp
        size += 4;  // left, top
        size += 4;  // right, bottom
        return size;
    }
}
