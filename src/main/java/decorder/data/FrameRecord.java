package decorder.data;

import util.bytes.TripleBuffer;

/* Saved cache table entry (22 bytes, little-endian): ratio, foreground, background, stepA, level, cursorWidth, cursorHeight,
   tag, kind (16-bit each), length (32-bit); the entry's data follows it */
public final class FrameRecord {
    public static int SIZE = 22;
    public short ratio;
    public short foreground;
    public short background;
    public short stepA;
    public short level;
    public short cursorWidth;
    public short cursorHeight;
    public short tag;
    public short kind;
    public int length;
    private byte[] data;

    /* Serializes fields into byte array */
    public final void write(byte[] buf, int offset) {
        short[] values = {this.ratio, this.foreground, this.background, this.stepA, this.level, this.cursorWidth, this.cursorHeight, this.tag, this.kind};
        for (short value : values) {
            System.arraycopy(TripleBuffer.shortToBytesLE(value), 0, buf, offset, 2);
            offset += 2;
        }
        System.arraycopy(TripleBuffer.intToBytesLE(this.length), 0, buf, offset, 4);
    }

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        this.ratio = TripleBuffer.readShortLE(data, offset);
        this.foreground = TripleBuffer.readShortLE(data, offset + 2);
        this.background = TripleBuffer.readShortLE(data, offset + 4);
        this.stepA = TripleBuffer.readShortLE(data, offset + 6);
        this.level = TripleBuffer.readShortLE(data, offset + 8);
        this.cursorWidth = TripleBuffer.readShortLE(data, offset + 10);
        this.cursorHeight = TripleBuffer.readShortLE(data, offset + 12);
        this.tag = TripleBuffer.readShortLE(data, offset + 14);
        this.kind = TripleBuffer.readShortLE(data, offset + 16);
        this.length = TripleBuffer.readIntLE(data, offset + 18);
    }

    public final void allocate(int size) {
        this.data = new byte[size];
    }

    public final byte[] getData() {
        return this.data;
    }
}
