package decorder.scapDec;

import decorder.format.Coordinate;
import decorder.model.Rect;
import decorder.model.Superblock;
import decorder.model.Tile;
import util.bytes.TripleBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class ZipDec extends Decoder {
    public ZipDec() {
        this.bufferLength = 0;
        this.buffer = null;
        this.bufferPos = 0;
        this.outOffset = 0;
        this.encodeType = 90;
    }

    @Override
    public final boolean supportsBitDepth(final int n) {
        final int n2;
        if ((n2 = withMargin(16384 * Math.max(8, (n + 1) / 8 << 3) / 8)) > this.bufferLength) {
            this.bufferLength = n2;
            this.bufferPos = 0;
            this.buffer = new byte[this.bufferLength + n2];
            this.outOffset = this.bufferLength;
            this.outOffset = 0;
        }
        return true;
    }

    @Override
    public final boolean checkHeader(final Superblock superblock) {
        if (!super.checkHeader(superblock)) {
            return false;
        }
        final int n;
        if ((n = withMargin(16384 * this.canvas.scale)) > this.bufferLength) {
            this.bufferLength = n;
            this.bufferPos = 0;
            this.buffer = new byte[this.bufferLength + n];
            this.outOffset = this.bufferLength;
        }
        return true;
    }

    @Override
    public final void decodeFrames(final Coordinate coordinate) {
        final int z;
        if ((z = coordinate.z) == 0) {
            return;
        }
        if (coordinate.y == 0) {
            int i = z;
            final Tile tile = new Tile();
            final Rect rect = new Rect();
            while (i-- > 0) {
                this.streamBuffer.readBytes(this.streamBuffer.header, 0, tile.size());
                tile.read(this.streamBuffer.header, 0);
                if (tile.left < 0 || tile.right < 0 || tile.top < 0 || tile.bottom < 0) {
                    System.out.println("Decode Zip exception");
                    return;
                }
                rect.left = tile.left;
                rect.right = tile.right;
                rect.top = tile.top;
                rect.bottom = tile.bottom;
                final int needed = this.outOffset + tile.getArea() * this.canvas.scale;
                int size = tile.getArea();
                if (this.buffer.length < needed)
                    this.buffer = new byte[needed];
                if (this.getBitDepth() == 8)
                    this.streamBuffer.readBytes(this.buffer, this.outOffset, size);
                else if (this.canvas.depth <= 8) {
                    final int n = this.outOffset + size;
                    final ZipDec zipDec = this;
                    int n2 = this.outOffset;
                    while (n2 < n) {
                        byte b;
                        if (toUnsigned(b = zipDec.streamBuffer.readByte()) < toUnsigned((byte) (-2)))
                            zipDec.buffer[n2++] = b;
                        else {
                            if (b == -2) {
                                zipDec.runBuf[0] = zipDec.streamBuffer.readByte();
                                final byte[] runBuf = zipDec.runBuf;
                                final int n3 = 0;
                                runBuf[n3] = (byte) runBuf[n3];
                                final byte[] runBuf2 = zipDec.runBuf;
                                final int n4 = 1;
                                final byte b2 = runBuf2[n4];
                                runBuf2[n4] = 0;
                            } else
                                zipDec.streamBuffer.readShortInto(zipDec.runBuf);
                            b = zipDec.streamBuffer.readByte();
                            final int n5 = TripleBuffer.readFirstUnsignedShortLE(zipDec.runBuf);
                            Arrays.fill(zipDec.buffer, n2, n2 + n5, b);
                            n2 += n5;
                        }
                    }
                } else
                    this.decodeRle16(size);
                this.canvas.putPixels(this.buffer, this.outOffset, rect);
                if (1 == this.getState()) {
                    this.canvas.output.surface.drawTile(tile);
                    continue;
                }
                this.canvas.output.surface.drawTileFlag(tile, false);
            }
        }
    }

    private boolean getLowQuality() {
        return this.canvas.output.surface.isReady();
    }

    private static int readPos = 0;
    private static byte[] fileData = new byte[1000000];
    private static byte currentByte = 0;
    private static byte[] pairBuf = new byte[2];

    private static byte getHighQuality() {
        System.arraycopy(fileData, readPos, scratch, 0, 1);
        readPos++;
        return scratch[0];
    }

    private static void readPair(final byte[] array) {
        System.arraycopy(fileData, readPos, array, 0, 2);
        readPos += 2;
    }

    private static long reset() {
        long n = 0L;
        readPos = 0;
        try {
            final File file = new File("rle8.dat");
            System.out.println(file.length());
            n = file.length();
            try (final FileInputStream in = new FileInputStream(file)) {
                in.read(fileData);
            }
        } catch (Exception ex) {
            return -1L;
        }
        return n;
    }

    private static void readHeader(final Rect rect) {
        final byte[] array = new byte[16];
        System.arraycopy(fileData, readPos, array, 0, 16);
        final int n = 0;
        final byte[] array2 = array;
        int intLE = 0;
        rect.left = TripleBuffer.readIntLE(array2, intLE);
        rect.top = TripleBuffer.readIntLE(array2, intLE = 4);
        rect.right = TripleBuffer.readIntLE(array2, intLE = 8);
        rect.bottom = TripleBuffer.readIntLE(array2, intLE = 12);
        readPos += 16;
    }

    private static int readInt() {
        final byte[] array = new byte[4];
        System.arraycopy(fileData, readPos, array, 0, 4);
        readPos += 4;
        final byte[] array2 = array;
        int value = 0;
        int index = 0;
        int shift = 0;
        while (shift < 32) {
            value |= (array2[index] & 0xFF) << shift;
            shift += 8;
            ++index;
        }
        return value;
    }

    private static void decodeStream() {
        final Rect rect;
        final Rect rect2 = rect = new Rect();
        final byte[] array = new byte[16];
        System.arraycopy(fileData, readPos, array, 0, 16);
        final int n = 0;
        final byte[] array2 = array;
        int intLE = 0;
        rect2.left = TripleBuffer.readIntLE(array2, intLE);
        rect2.top = TripleBuffer.readIntLE(array2, intLE = 4);
        rect2.right = TripleBuffer.readIntLE(array2, intLE = 8);
        rect2.bottom = TripleBuffer.readIntLE(array2, intLE = 12);
        readPos += 16;
        final int intLE2 = readInt();
        readInt();
        int i = 0;
        while (i < intLE2) {
            if (toUnsigned(currentByte = getHighQuality()) < toUnsigned((byte) (-2))) {
                ++i;
            } else {
                if (currentByte == -2) {
                    pairBuf[0] = getHighQuality();
                    final byte[] array3 = pairBuf;
                    final int n2 = 0;
                    array3[n2] = (byte) array3[n2];
                    final byte[] array4 = pairBuf;
                    final int n3 = 1;
                    final byte b = array4[n3];
                    array4[n3] = 0;
                } else {
                    final byte[] array5 = pairBuf;
                    System.arraycopy(fileData, readPos, array5, 0, 2);
                    readPos += 2;
                }
                currentByte = getHighQuality();
                i += TripleBuffer.readFirstUnsignedShortLE(pairBuf);
            }
        }
    }

    public static void main(final String[] array) {
        if (reset() < 0L) {
            return;
        }
        final Rect rect;
        final Rect rect2 = rect = new Rect();
        final byte[] array2 = new byte[16];
        System.arraycopy(fileData, readPos, array2, 0, 16);
        final int n2 = 0;
        final byte[] array3 = array2;
        int intLE = 0;
        rect2.left = TripleBuffer.readIntLE(array3, intLE);
        rect2.top = TripleBuffer.readIntLE(array3, intLE = 4);
        rect2.right = TripleBuffer.readIntLE(array3, intLE = 8);
        rect2.bottom = TripleBuffer.readIntLE(array3, intLE = 12);
        readPos += 16;
        final int intLE2 = readInt();
        readInt();
        int i = 0;
        while (i < intLE2) {
            if (toUnsigned(currentByte = getHighQuality()) < toUnsigned((byte) (-2))) {
                ++i;
            } else {
                if (currentByte == -2) {
                    pairBuf[0] = getHighQuality();
                    final byte[] array4 = pairBuf;
                    final int n3 = 0;
                    array4[n3] = (byte) array4[n3];
                    final byte[] array5 = pairBuf;
                    final int n4 = 1;
                    final byte b = array5[n4];
                    array5[n4] = 0;
                } else {
                    final byte[] array6 = pairBuf;
                    System.arraycopy(fileData, readPos, array6, 0, 2);
                    readPos += 2;
                }
                currentByte = getHighQuality();
                i += TripleBuffer.readFirstUnsignedShortLE(pairBuf);
            }
        }
    }

    private int mode;
    private static int defaultCapacity = 2097152, maxCapacity = 2097152;
    private boolean flipped;
    private int outOffset;
    private boolean reversed;
    private byte[] runBuf = new byte[2];
    private static byte[] scratch = new byte[10];
    private byte[] pixelBuf = new byte[2];
    private int pending;
    private byte[] rowBuf;

    private static short toUnsigned(final byte b) {
        return (short) (b & 0xFF);
    }

    private static void noOp() {
    }

    // RLE8: bytes below 0xFE are literals; 0xFE is followed by a one-byte count, 0xFF by a two-byte count, then the repeated byte
    private void fillBuffer(final int n) {
        int i = 0;
        while (i < n) {
            byte b;
            if (toUnsigned(b = this.streamBuffer.readByte()) < toUnsigned((byte) (-2))) {
                this.buffer[i++] = b;
            } else {
                if (b == -2) {
                    this.runBuf[0] = this.streamBuffer.readByte();
                    final byte[] runBuf = this.runBuf;
                    final int n2 = 0;
                    runBuf[n2] = (byte) runBuf[n2];
                    final byte[] runBuf2 = this.runBuf;
                    final int n3 = 1;
                    final byte b2 = runBuf2[n3];
                    runBuf2[n3] = 0;
                } else {
                    this.streamBuffer.readShortInto(this.runBuf);
                }
                b = this.streamBuffer.readByte();
                final int n4 = TripleBuffer.readFirstUnsignedShortLE(this.runBuf);
                Arrays.fill(this.buffer, i, i + n4, b);
                i += n4;
            }
        }
    }

    // 16-bit RLE: pixel 0xFFFF marks a run, followed by the run length and the repeated pixel
    private void decodeRle16(final int n) {
        int j = 0;
        for (int i = this.outOffset; j < n;) {
            this.streamBuffer.readShortInto(this.pixelBuf);
            if (this.pixelBuf[0] == -1 && this.pixelBuf[1] == -1) {
                this.streamBuffer.readShortInto(this.runBuf);
                this.streamBuffer.readShortInto(this.pixelBuf);
                int firstUnsignedShortLE = TripleBuffer.readFirstUnsignedShortLE(this.runBuf);
                do {
                    ++j;
                    this.buffer[i++] = this.pixelBuf[0];
                    this.buffer[i++] = this.pixelBuf[1];
                } while (--firstUnsignedShortLE > 0);
            } else {
                ++j;
                this.buffer[i++] = this.pixelBuf[0];
                this.buffer[i++] = this.pixelBuf[1];
            }
        }
    }

    private int decodeFrames(final int n) {
        int i = n;
        final Tile tile = new Tile();
        final Rect rect = new Rect();
        while (i-- > 0) {
            this.streamBuffer.readBytes(this.streamBuffer.header, 0, tile.size());
            tile.read(this.streamBuffer.header, 0);
            if (tile.left < 0 || tile.right < 0 || tile.top < 0 || tile.bottom < 0) {
                System.out.println("Decode Zip exception");
                return 0;
            }
            rect.left = tile.left;
            rect.right = tile.right;
            rect.top = tile.top;
            rect.bottom = tile.bottom;
            final int needed = this.outOffset + tile.getArea() * this.canvas.scale;
            int size = tile.getArea();
            if (this.buffer.length < needed)
                this.buffer = new byte[needed];
            if (this.getBitDepth() == 8)
                this.streamBuffer.readBytes(this.buffer, this.outOffset, size);
            else if (this.canvas.depth <= 8) {
                final int n2 = this.outOffset + size;
                final ZipDec zipDec = this;
                int n3 = this.outOffset;
                while (n3 < n2) {
                    byte b;
                    if (toUnsigned(b = zipDec.streamBuffer.readByte()) < toUnsigned((byte) (-2)))
                        zipDec.buffer[n3++] = b;
                    else {
                        if (b == -2) {
                            zipDec.runBuf[0] = zipDec.streamBuffer.readByte();
                            final byte[] runBuf = zipDec.runBuf;
                            final int n4 = 0;
                            runBuf[n4] = (byte) runBuf[n4];
                            final byte[] runBuf2 = zipDec.runBuf;
                            final int n5 = 1;
                            final byte b2 = runBuf2[n5];
                            runBuf2[n5] = 0;
                        } else
                            zipDec.streamBuffer.readShortInto(zipDec.runBuf);
                        b = zipDec.streamBuffer.readByte();
                        final int n6 = TripleBuffer.readFirstUnsignedShortLE(zipDec.runBuf);
                        Arrays.fill(zipDec.buffer, n3, n3 + n6, b);
                        n3 += n6;
                    }
                }
            } else
                this.decodeRle16(size);
            this.canvas.putPixels(this.buffer, this.outOffset, rect);
            if (1 == this.getState()) {
                this.canvas.output.surface.drawTile(tile);
                continue;
            }
            this.canvas.output.surface.drawTileFlag(tile, false);
        }
        return 0;
    }

    private static void noOpHook() {
    }

    // packs RGB triplets into 15-bit pixels in place
    private void pack15Rows(final byte[] array, final int n) {
        if (this.canvas.scale != 1 && this.canvas.scale == 2) {
            for (int i = 0; i < n; ++i) {
                final int src = i * 3;
                final short value = (short) ((array[src] & 0xFF) >> 3 | (short) ((array[src + 1] & 0xFF) >> 3) << 5 | (short) ((array[src + 2] & 0xFF) >> 3) << 10);
                array[i << 1] = (byte) value;
                array[(i << 1) + 1] = (byte) (value >> 8);
            }
        }
    }

    private static short pack15At(final byte[] array, final int n) {
        short n2 = (short) ((array[0 + n] & 0xFF) >> 3);
        n2 |= (short) (((array[0 + n + 1] & 0xFF) >> 3) << 5);
        n2 |= (short) (((array[0 + n + 2] & 0xFF) >> 3) << 10);
        return n2;
    }

    private static void noOpStep() {
    }

    private static short[] getShortBuf() {
        return null;
    }

    private static byte[] getByteBuf() {
        return null;
    }

    private static short[] getPalette() {
        return null;
    }

    private static int packRgb(final short[] array) {
        int n = 0;
        n |= array[0] >> 3;
        n |= array[1] >> 2 << 5;
        n |= array[2] >> 3 << 11;
        return n;
    }

    private static int withMargin(final int n) {
        return n + n / 100 + 8;
    }
}
