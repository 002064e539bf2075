package decorder.model;

import util.bytes.TripleBuffer;

/* Bitmap cache image (8-byte header: rows and cols as 32-bit values, little-endian; then the pixels) */
public final class BitstreamWriter {
    public static int headerSize = 8;
    public int rows;
    public int cols;
    private byte[] buffer = new byte[0];

    public final void setSize(int size) {
        this.buffer = new byte[size];
    }

    public final byte[] getBuffer() {
        return this.buffer;
    }

    /* Writes the header and the pixels */
    public final void write(byte[] buf, int offset) {
        System.arraycopy(TripleBuffer.intToBytesLE(this.rows), 0, buf, offset, 4);
        System.arraycopy(TripleBuffer.intToBytesLE(this.cols), 0, buf, offset + 4, 4);
        System.arraycopy(this.buffer, 0, buf, offset + headerSize, this.buffer.length);
    }

    /* Reads the header */
    public final void read(byte[] buf, int offset) {
        this.rows = TripleBuffer.readIntLE(buf, offset);
        this.cols = TripleBuffer.readIntLE(buf, offset + 4);
    }
}
