package decorder.bitmap;

import decorder.model.BitstreamWriter;

public class BitmapBuffer {
    private static final int blockSize = 64;
    private static final int blockMask = 63;

    private byte[] pixels;

    private int width;
    private int stride;

    private int blocksPerRow;
    private int blockRows;

    @SuppressWarnings("unused")
    private int reserved;

    public BitmapBuffer(int blocks, int blockRows) {
        pixels = null;
        stride = 0;
        blocksPerRow = 0;
        this.blockRows = 0;

        allocate(blocks, blockRows);
    }

    public final byte[] getPixels() {

        return pixels;
    }

    public final int getWidth() {

        return width;
    }

    public final byte[] toBytes() {

        BitstreamWriter w = new BitstreamWriter();
        w.rows = blockRows;
        w.cols = blocksPerRow;

        w.setSize(stride * blockRows);

        System.arraycopy(this.pixels, 0, w.getBuffer(), 0, w.getBuffer().length);

        byte[] toBytes;
        toBytes = new byte[BitstreamWriter.headerSize + w.getBuffer().length];

        w.write(toBytes, 0);
        return toBytes;
    }

    public final void restore(byte[] buffer, int remaining) {

        BitstreamWriter w = new BitstreamWriter();

        w.read(buffer, 0);

        allocate(w.rows, w.cols);

        System.arraycopy(buffer, BitstreamWriter.headerSize, this.pixels, 0, remaining - (14 - 6));
    }

    public final int toStride(long value) {

        return (int) value * stride;
    }

    public final int toOffset(long value) {

        return (int) value * stride;
    }

    private boolean allocate(int blocks, int blockRows) {
        this.pixels = null;

        this.blocksPerRow = 0;
        if (blocks > 0) {
            this.blocksPerRow = blockRows;
            this.width = blockRows * 64;
            this.stride = BitmapBuffer.alignToWord(blockRows * 64) << 6;

            this.pixels = new byte[blocks * stride];
        }

        this.blockRows = blocks;
        if (this.pixels != null) {
            return true;
        } else {
            return false;
        }
    }

    public BitmapBuffer() {
    }

    // rounds the first argument up to a multiple of four; the second one is not used
    public static int alignedStride(int value, int alignment) {
        return value + 4 - 1 & ~3;
    }

    private static int alignToWord(int value) {
        return value + 4 - 1 & ~3;
    }

}
