/*
 * Decodes tile frames for a decoder whose encodeType is 'Z'. Each tile header read from
 * streamBuffer gives a rectangle. The tile's pixels are then read into buffer starting at
 * outOffset: raw at bit depth 8, with a byte-oriented RLE when the canvas depth is 8 or less, and
 * otherwise with a 16-bit RLE. The pixels are then passed to canvas.putPixels and drawn on the
 * output surface. supportsBitDepth and checkHeader size buffer in advance, and decoding replaces
 * it with a larger one when a tile still needs more room. A static main and static helpers walk
 * the same byte-oriented RLE from a file loaded into a static array, only counting pixels.
 */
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
        // The buffer stays null until supportsBitDepth or checkHeader allocates it, and
        // decodeFrames reads its length, so one of those must run first.
        this.buffer = null;
        this.bufferPos = 0;
        this.outOffset = 0;
        this.encodeType = 'Z';
    }

    @Override
    public final boolean supportsBitDepth(final int depth) {
        final int length;
        // Division binds tighter than the shift, so depth 16 gives 17/8 = 2, shifted to 16, and
        // 16384*16/8 = 32768, which withMargin turns into 33103. Depth 8 gives 16384, which
        // becomes 16555.
        if ((length = withMargin(16384 * Math.max(8, (depth + 1) / 8 << 3) / 8)) > this.bufferLength) {
            this.bufferLength = length;
            this.bufferPos = 0;
            // The array holds twice the new length, because bufferLength was just set to it.
            this.buffer = new byte[this.bufferLength + length];
            this.outOffset = this.bufferLength;
            // This method ends with outOffset at 0, while checkHeader leaves it at bufferLength.
            this.outOffset = 0;
        }
        return true;
    }

    @Override
    public final boolean checkHeader(final Superblock superblock) {
        if (!super.checkHeader(superblock)) {
            return false;
        }
        final int length;
        // With 2 bytes per pixel the size is withMargin(32768) = 33103. The array is 66206 bytes,
        // and decoded pixels are written from offset 33103.
        if ((length = withMargin(16384 * this.canvas.bytesPerPixel)) > this.bufferLength) {
            this.bufferLength = length;
            this.bufferPos = 0;
            this.buffer = new byte[this.bufferLength + length];
            this.outOffset = this.bufferLength;
        }
        return true;
    }

    @Override
    public final void decodeFrames(final Coordinate coordinate) {
        final int count;
        // A zero count returns at once, and only a coordinate with y equal to 0 decodes anything.
        if ((count = coordinate.count) == 0) {
            return;
        }
        if (coordinate.y == 0) {
            int i = count;
            final Tile tile = new Tile();
            final Rect rect = new Rect();
            while (i-- > 0) {
                this.streamBuffer.readBytes(this.streamBuffer.header, 0, tile.size());
                tile.read(this.streamBuffer.header, 0);
                // A negative edge stops the whole call, so the remaining tiles of this call are
                // not read.
                if (tile.left < 0 || tile.right < 0 || tile.top < 0 || tile.bottom < 0) {
                    System.out.println("Decode Zip exception");
                    return;
                }
                rect.left = tile.left;
                rect.right = tile.right;
                rect.top = tile.top;
                rect.bottom = tile.bottom;
                // For example, a 64 by 64 tile at 2 bytes per pixel with outOffset 33103 needs
                // 41295 bytes. A short buffer is replaced rather than grown, which is fine because
                // it is filled right after.
                final int needed = this.outOffset + tile.getArea() * this.canvas.bytesPerPixel;
                int size = tile.getArea();
                if (this.buffer.length < needed)
                    this.buffer = new byte[needed];
                if (this.getBitDepth() == 8)
                    this.streamBuffer.readBytes(this.buffer, this.outOffset, size);
                else if (this.canvas.depth <= 8) {
                    final int end = this.outOffset + size;
                    int pos = this.outOffset;
                    while (pos < end) {
                        byte b;
                        if (toUnsigned(b = this.streamBuffer.readByte()) < toUnsigned((byte) (-2)))
                            this.buffer[pos++] = b;
                        else {
                            if (b == -2) {
                                this.runBuf[0] = this.streamBuffer.readByte();
                                this.runBuf[1] = 0;
                            } else
                                this.streamBuffer.readShortInto(this.runBuf);
                            b = this.streamBuffer.readByte();
                            final int runLength = TripleBuffer.readFirstUnsignedShortLE(this.runBuf);
                            Arrays.fill(this.buffer, pos, pos + runLength, b);
                            pos += runLength;
                        }
                    }
                } else
                    this.decodeRle16(size);
                this.canvas.putPixels(this.buffer, this.outOffset, rect);
                // State 1 draws the tile directly, and any other state uses drawTileFlag with
                // false.
                if (1 == this.getState()) {
                    this.canvas.output.surface.drawTile(tile);
                    continue;
                }
                this.canvas.output.surface.drawTileFlag(tile, false);
            }
        }
    }

    private boolean isSurfaceReady() {
        return this.canvas.output.surface.isReady();
    }

    /**
     * These static fields are shared by main and the file helpers. readPos is the cursor into
     * fileData, which holds up to 1000000 bytes of the loaded file.
     */
    private static int readPos = 0;
    private static byte[] fileData = new byte[1000000];
    private static byte currentByte = 0;
    private static byte[] pairBuf = new byte[2];

    /**
     * The byte passes through the static scratch array, and the cursor moves by one.
     */
    private static byte readFileByte() {
        System.arraycopy(fileData, readPos, scratch, 0, 1);
        readPos++;
        return scratch[0];
    }

    private static void readPair(final byte[] dest) {
        System.arraycopy(fileData, readPos, dest, 0, 2);
        readPos += 2;
    }

    /**
     * The file rle8.dat is resolved against the working directory and read with one read call into
     * fileData. The return value is the file's length, not the count of bytes read, and any
     * exception returns -1, which main treats as a signal to stop.
     */
    private static long loadFile() {
        long length = 0L;
        readPos = 0;
        try {
            final File file = new File("rle8.dat");
            System.out.println(file.length());
            length = file.length();
            try (final FileInputStream in = new FileInputStream(file)) {
                in.read(fileData);
            }
        } catch (Exception ex) {
            return -1L;
        }
        return length;
    }

    /**
     * The 16 bytes are read in the order left, top, right, bottom, as little-endian ints.
     */
    private static void readHeader(final Rect rect) {
        final byte[] header = new byte[16];
        System.arraycopy(fileData, readPos, header, 0, 16);
        rect.left = TripleBuffer.readIntLE(header, 0);
        rect.top = TripleBuffer.readIntLE(header, 4);
        rect.right = TripleBuffer.readIntLE(header, 8);
        rect.bottom = TripleBuffer.readIntLE(header, 12);
        readPos += 16;
    }

    /**
     * The bytes are assembled little-endian, so 01 02 00 00 gives 0x0201, which is 513.
     */
    private static int readInt() {
        final byte[] bytes = new byte[4];
        System.arraycopy(fileData, readPos, bytes, 0, 4);
        readPos += 4;
        int value = 0;
        int index = 0;
        int shift = 0;
        while (shift < 32) {
            value |= (bytes[index] & 0xFF) << shift;
            shift += 8;
            ++index;
        }
        return value;
    }

    /**
     * This reads the header, a pixel count and one skipped int, then walks the RLE8 data. A
     * literal adds 1 to the count and a run adds its length. Nothing is stored, so only readPos
     * and currentByte change.
     */
    private static void decodeStream() {
        final Rect rect = new Rect();
        final byte[] header = new byte[16];
        System.arraycopy(fileData, readPos, header, 0, 16);
        rect.left = TripleBuffer.readIntLE(header, 0);
        rect.top = TripleBuffer.readIntLE(header, 4);
        rect.right = TripleBuffer.readIntLE(header, 8);
        rect.bottom = TripleBuffer.readIntLE(header, 12);
        readPos += 16;
        final int pixelCount = readInt();
        readInt();
        int i = 0;
        while (i < pixelCount) {
            if (toUnsigned(currentByte = readFileByte()) < toUnsigned((byte) (-2))) {
                ++i;
            } else {
                if (currentByte == -2) {
                    pairBuf[0] = readFileByte();
                    pairBuf[1] = 0;
                } else {
                    System.arraycopy(fileData, readPos, pairBuf, 0, 2);
                    readPos += 2;
                }
                currentByte = readFileByte();
                i += TripleBuffer.readFirstUnsignedShortLE(pairBuf);
            }
        }
    }

    /**
     * The body matches decodeStream, written out inline after the file loads.
     */
    public static void main(final String[] args) {
        if (loadFile() < 0L) {
            return;
        }
        final Rect rect = new Rect();
        final byte[] header = new byte[16];
        System.arraycopy(fileData, readPos, header, 0, 16);
        rect.left = TripleBuffer.readIntLE(header, 0);
        rect.top = TripleBuffer.readIntLE(header, 4);
        rect.right = TripleBuffer.readIntLE(header, 8);
        rect.bottom = TripleBuffer.readIntLE(header, 12);
        readPos += 16;
        final int pixelCount = readInt();
        readInt();
        int i = 0;
        while (i < pixelCount) {
            if (toUnsigned(currentByte = readFileByte()) < toUnsigned((byte) (-2))) {
                ++i;
            } else {
                if (currentByte == -2) {
                    pairBuf[0] = readFileByte();
                    pairBuf[1] = 0;
                } else {
                    System.arraycopy(fileData, readPos, pairBuf, 0, 2);
                    readPos += 2;
                }
                currentByte = readFileByte();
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

    /**
     * This widens without sign, so the byte 0xFE compares as 254 rather than -2.
     */
    private static short toUnsigned(final byte b) {
        return (short) (b & 0xFF);
    }

    private static void noOp() {
    }

    // RLE8: bytes below 0xFE are literals; 0xFE is followed by a one-byte count, 0xFF by a two-byte count, then the repeated byte
    private void fillBuffer(final int count) {
        int i = 0;
        while (i < count) {
            byte b;
            if (toUnsigned(b = this.streamBuffer.readByte()) < toUnsigned((byte) (-2))) {
                this.buffer[i++] = b;
            } else {
                if (b == -2) {
                    this.runBuf[0] = this.streamBuffer.readByte();
                    this.runBuf[1] = 0;
                } else {
                    this.streamBuffer.readShortInto(this.runBuf);
                }
                b = this.streamBuffer.readByte();
                final int runLength = TripleBuffer.readFirstUnsignedShortLE(this.runBuf);
                Arrays.fill(this.buffer, i, i + runLength, b);
                i += runLength;
            }
        }
    }

    // 16-bit RLE: pixel 0xFFFF marks a run, followed by the run length and the repeated pixel
    private void decodeRle16(final int pixelCount) {
        // j counts pixels and i is the byte index from outOffset, and the two bytes of each pixel
        // are stored in the order read. For example, FFFF with count 3 and pixel P writes P three
        // times, adds 3 to j and adds 6 to i. A count of 0 still writes one pixel, because the
        // body runs before the test.
        int j = 0;
        for (int i = this.outOffset; j < pixelCount;) {
            this.streamBuffer.readShortInto(this.pixelBuf);
            if (this.pixelBuf[0] == -1 && this.pixelBuf[1] == -1) {
                this.streamBuffer.readShortInto(this.runBuf);
                this.streamBuffer.readShortInto(this.pixelBuf);
                int runLength = TripleBuffer.readFirstUnsignedShortLE(this.runBuf);
                do {
                    ++j;
                    this.buffer[i++] = this.pixelBuf[0];
                    this.buffer[i++] = this.pixelBuf[1];
                } while (--runLength > 0);
            } else {
                ++j;
                this.buffer[i++] = this.pixelBuf[0];
                this.buffer[i++] = this.pixelBuf[1];
            }
        }
    }

    /**
     * This repeats the per-tile decoding of the public decodeFrames without its count and y
     * checks, and it returns 0 whether it finishes or stops at a bad tile.
     */
    private int decodeFrames(final int count) {
        int i = count;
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
            final int needed = this.outOffset + tile.getArea() * this.canvas.bytesPerPixel;
            int size = tile.getArea();
            if (this.buffer.length < needed)
                this.buffer = new byte[needed];
            if (this.getBitDepth() == 8)
                this.streamBuffer.readBytes(this.buffer, this.outOffset, size);
            else if (this.canvas.depth <= 8) {
                final int end = this.outOffset + size;
                int pos = this.outOffset;
                while (pos < end) {
                    byte b;
                    if (toUnsigned(b = this.streamBuffer.readByte()) < toUnsigned((byte) (-2)))
                        this.buffer[pos++] = b;
                    else {
                        if (b == -2) {
                            this.runBuf[0] = this.streamBuffer.readByte();
                            this.runBuf[1] = 0;
                        } else
                            this.streamBuffer.readShortInto(this.runBuf);
                        b = this.streamBuffer.readByte();
                        final int runLength = TripleBuffer.readFirstUnsignedShortLE(this.runBuf);
                        Arrays.fill(this.buffer, pos, pos + runLength, b);
                        pos += runLength;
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
    private void pack15Rows(final byte[] pixels, final int count) {
        // The condition reduces to bytesPerPixel equal to 2.
        if (this.canvas.bytesPerPixel != 1 && this.canvas.bytesPerPixel == 2) {
            // Working forward keeps the in-place write safe, because pixel i writes bytes 2i and
            // 2i+1 after reading bytes 3i to 3i+2, and later reads start beyond those writes. For
            // example, (255, 128, 0) packs to 31 | 16<<5, which is 0x021F and is stored as 1F 02.
            for (int i = 0; i < count; ++i) {
                final int src = i * 3;
                final short value = (short) ((pixels[src] & 0xFF) >> 3 | ((pixels[src + 1] & 0xFF) >> 3) << 5 | ((pixels[src + 2] & 0xFF) >> 3) << 10);
                pixels[i << 1] = (byte) value;
                pixels[(i << 1) + 1] = (byte) (value >> 8);
            }
        }
    }

    /**
     * Same 5-5-5 layout as pack15Rows, with red in bits 0 to 4, green in bits 5 to 9 and blue in
     * bits 10 to 14, for the single triplet at offset.
     */
    private static short pack15At(final byte[] rgb, final int offset) {
        short value = (short) ((rgb[offset] & 0xFF) >> 3);
        value |= (short) (((rgb[offset + 1] & 0xFF) >> 3) << 5);
        value |= (short) (((rgb[offset + 2] & 0xFF) >> 3) << 10);
        return value;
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

    /**
     * This packs 5-6-5, with red>>3 in bits 0 to 4, green>>2 in bits 5 to 10 and blue>>3 in bits
     * 11 to 15. For example, (255, 255, 255) gives 31 + 2016 + 63488, which is 65535.
     */
    private static int packRgb(final short[] rgb) {
        int value = 0;
        value |= rgb[0] >> 3;
        value |= rgb[1] >> 2 << 5;
        value |= rgb[2] >> 3 << 11;
        return value;
    }

    /**
     * This adds 1% plus 8 bytes, so 16384 becomes 16384 + 163 + 8, which is 16555.
     */
    private static int withMargin(final int size) {
        return size + size / 100 + 8;
    }
}
