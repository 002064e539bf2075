package decorder.model;

import util.bytes.TripleBuffer;

/* Tile header (8 bytes): left, top, right, bottom as signed 16-bit values, little-endian */
public final class Tile {
    public int left;
    public int top;
    public int right;
    public int bottom;

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        this.left = TripleBuffer.readShortLE(data, offset);
        offset += 2;
        this.top = TripleBuffer.readShortLE(data, offset);
        offset += 2;
        this.right = TripleBuffer.readShortLE(data, offset);
        offset += 2;
        this.bottom = TripleBuffer.readShortLE(data, offset);
    }

    /* Returns serialized size (8 bytes) */
    public final int size() {
        return 8;
    }

    /* Returns the number of pixels the tile covers */
    public final int getArea() {
        return (this.right - this.left) * (this.bottom - this.top);
    }
}
