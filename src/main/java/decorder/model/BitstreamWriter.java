package decorder.model;

import util.bytes.TripleBuffer;

/* Bitmap cache image (8-byte header: blockCount and bytesPerPixel as 32-bit values, little-endian; then the pixels) */
public final class BitstreamWriter {
    public static int headerSize = 8;
    public int blockCount;
    public int bytesPerPixel;
    private byte[] buffer = new byte[0];

    public final void setSize(int size) {
        this.buffer = new byte[size];
    }

    public final byte[] getBuffer() {
        return this.buffer;
    }

    /* Writes the header and the pixels */
    public final void write(byte[] buf, int offset) {
        System.arraycopy(TripleBuffer.intToBytesLE(this.blockCount), 0, buf, offset, 4);
        System.arraycopy(TripleBuffer.intToBytesLE(this.bytesPerPixel), 0, buf, offset + 4, 4);
        System.arraycopy(this.buffer, 0, buf, offset + headerSize, this.buffer.length);
    }

    /* Reads the header */
    public final void read(byte[] buf, int offset) {
        this.blockCount = TripleBuffer.readIntLE(buf, offset);
        this.bytesPerPixel = TripleBuffer.readIntLE(buf, offset + 4);
    }
}
