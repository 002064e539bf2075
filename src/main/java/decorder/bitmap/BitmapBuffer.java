package decorder.bitmap;

import decorder.model.BitstreamWriter;

public class BitmapBuffer {
    private static final int blockSize = 64;
    private static final int blockMask = 63;

    private byte[] pixels;

    private int width;
    private int stride;

    private int bytesPerPixel;
    private int blockCount;

    @SuppressWarnings("unused")
    private int reserved;

    public BitmapBuffer(int blocks, int bytesPerPixel) {
        pixels = null;
        stride = 0;
        this.bytesPerPixel = 0;
        this.blockCount = 0;

        allocate(blocks, bytesPerPixel);
    }

    public final byte[] getPixels() {

        return pixels;
    }

    public final int getWidth() {

        return width;
    }

    public final byte[] toBytes() {

        BitstreamWriter w = new BitstreamWriter();
        w.blockCount = blockCount;
        w.bytesPerPixel = bytesPerPixel;

        w.setSize(stride * blockCount);

        System.arraycopy(this.pixels, 0, w.getBuffer(), 0, w.getBuffer().length);

        byte[] bytes;
        bytes = new byte[BitstreamWriter.headerSize + w.getBuffer().length];

        w.write(bytes, 0);
        return bytes;
    }

    public final void restore(byte[] buffer, int length) {

        BitstreamWriter w = new BitstreamWriter();

        w.read(buffer, 0);

        allocate(w.blockCount, w.bytesPerPixel);

        System.arraycopy(buffer, BitstreamWriter.headerSize, this.pixels, 0, length - BitstreamWriter.headerSize);
    }

    public final int toStride(long index) {

        return (int) index * stride;
    }

    public final int toOffset(long index) {

        return (int) index * stride;
    }

    private boolean allocate(int blocks, int bytesPerPixel) {
        this.pixels = null;

        this.bytesPerPixel = 0;
        if (blocks > 0) {
            this.bytesPerPixel = bytesPerPixel;
            this.width = bytesPerPixel * blockSize;
            this.stride = BitmapBuffer.alignToWord(bytesPerPixel * blockSize) << 6;

            this.pixels = new byte[blocks * stride];
        }

        this.blockCount = blocks;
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
